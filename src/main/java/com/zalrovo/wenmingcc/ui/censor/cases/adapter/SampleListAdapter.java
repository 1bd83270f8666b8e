/*
 * Supplies a RecyclerView with rows inflated from listitem_case while binding no data to them, so
 * every row shows the layout as it was inflated. Constructed with a null list, it still reports
 * ten rows. ViewHelper offers a static reset of a view's transform and animation state.
 */
package com.zalrovo.wenmingcc.ui.censor.cases.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class SampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Logger logger = Logger.getLogger(SampleListAdapter.class);

    private List<Object> meetingMembers;

    private int mLastPosition = -1;

    public SampleListAdapter(List<Object> meetingMembers){
        this.meetingMembers = meetingMembers;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_case, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields ten rows rather than zero; with a list, its size is used.
        return meetingMembers != null ? meetingMembers.size() : 10;
    }

    /**
     * Returns the raw element at that position from the list given to the constructor.
     */
    public Object getItem(int position){
        return meetingMembers.get(position);
    }


    /**
     * Only the code, submit time and location views are looked up; the other fields stay null.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_case_code;//案例编号
        private TextView tv_submit_time;//提交时间
        private TextView tv_case_1;
        private TextView tv_fixtime_limit;
        private LinearLayout linear_images;
        private TextView tv_case_;
        private TextView tv_location;



        public ViewHolderItem(View itemView) {
            super(itemView);
            tv_case_code = (TextView)itemView.findViewById(R.id.tv_case_code);
            tv_submit_time = (TextView)itemView.findViewById(R.id.tv_submit_time);
            tv_location = (TextView)itemView.findViewById(R.id.tv_location);

        }
    }



    /**
     * clear restores alpha 1, zero translation on both axes, a centered pivot on both axes and
     * unit scale, and clears the animator's interpolator. The case list version resets only the
     * vertical translation and pivot.
     */
    public static class ViewHelper {

        // Resets the view's alpha, translation and scale
        public static void clear(View v) {
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationX(v, 0f);
            ViewCompat.setTranslationY(v, 0f);
            v.setPivotX(v.getMeasuredWidth() / 2);
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1f);
            ViewCompat.setScaleY(v, 1f);
            ViewCompat.animate(v).setInterpolator(null);
        }
    }


}
