/*
 * Supplies rows of the same listitem_case layout as CaseListAdapter for a list of arbitrary
 * objects, but writes no data into them, so each row shows the layout as inflated. The row count
 * follows the given list, or is ten when the list is null.
 */
package com.zalrovo.shijingshan.ui.censor.cases.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class SampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Logger logger = Logger.getLogger(SampleListAdapter.class);
    private int mLastPosition = -1;
    private List<Object> meetingMembers;

    public SampleListAdapter(List<Object> meetingMembers) {
        this.meetingMembers = meetingMembers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // parameters and leaves attaching it to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_case, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding writes nothing to the holder's views in either branch.
        if (holder instanceof ViewHolderItem) {

        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields ten rows of the unbound layout.
        return meetingMembers != null ? meetingMembers.size() : 10;
    }

    public Object getItem(int position) {
        return meetingMembers.get(position);
    }

    /**
     *  ViewHolder
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_case_code, tv_submit_time, tv_fixtime_limit,tv_location, tv_case_, tv_case_1;
        private LinearLayout linear_images;
        /**
         * Only three of the declared views are looked up; the other fields stay null.
         */
        public ViewHolderItem(View itemView) {
            super(itemView);
            tv_case_code = (TextView) itemView.findViewById(R.id.tv_case_code);
            tv_submit_time = (TextView) itemView.findViewById(R.id.tv_submit_time);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
        }
    }

    public static class ViewHelper {

        /**
         * Clears the view.
         *
         * @param v The view
         */
        public static void clear(View v) {
            // Same reset as CaseListAdapter.ViewHelper: full opacity, zero vertical offset, unit
            // scale, a pivot at half the measured height and no interpolator.
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationY(v, 0);
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1);
            ViewCompat.setScaleY(v, 1);
            ViewCompat.animate(v).setInterpolator(null);
        }
    }
}
