/*
 * Shows one row per TaskImageObj in a RecyclerView, with the address name as a scrolling marquee
 * and a count of images still to upload against the total. The caller supplies the list through
 * the constructor or setData, and a click listener through setOnRecyclerViewItemClickListener.
 * onBindViewHolder reads the item at the bound position and, on tap, passes that item's address id
 * to the listener. ViewHelper is a separate static helper that puts a view's animation properties
 * back to rest values.
 */
package com.zalrovo.shijingshan.ui.task.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.ui.task.TaskImageObj;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class TaskImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger logger = Logger.getLogger(TaskImageAdapter.class);
    /**
     * Held by reference, so changes the caller makes to this list show up after the next notify.
     * Null means an empty list.
     */
    private List<TaskImageObj> data;
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    private int mLastPosition = -1;

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to notify the
     * adapter for the rows to redraw.
     */
    public void setData(List<TaskImageObj> newdata) {
        data = newdata;
    }

    public TaskImageAdapter(List<TaskImageObj> data) {
        this.data = data;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * Receives the address id of the tapped row. With no listener set, taps do nothing.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(String addressId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView does the attaching.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_caselist, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only ViewHolderItem rows are filled; any other holder is left untouched.
        if (!(holder instanceof ViewHolderItem))
            return;
        ((ViewHolderItem) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null)
                    onRecyclerViewItemClickListener.onItemClick(getItem(position).getAddressId());
            }
        });
        // A marquee only scrolls when the text is single-line and the view is selected, so all of
        // these are set together; otherwise a long name is simply cut off. The count reads
        // (remaining/total): imgNum 5 with 2 uploaded shows （3/5）.
        TaskImageObj member = getItem(position);
        ((ViewHolderItem) holder).tv_addressname.setText(member.getAddressName());
        ((ViewHolderItem) holder).tv_addressname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        ((ViewHolderItem) holder).tv_addressname.setSingleLine(true);
        ((ViewHolderItem) holder).tv_addressname.setSelected(true);
        ((ViewHolderItem) holder).tv_addressname.setFocusable(true);
        ((ViewHolderItem) holder).tv_addressname.setFocusableInTouchMode(true);
        ((ViewHolderItem) holder).tv_imgnumber.setText("（" + (member.getImgNum()-member.getImgNumUploaded()) + "/" + member.getImgNum() + "）");
    }

    @Override
    public int getItemCount() {
        // Null data counts as zero rows, so binding never calls getItem while the list is null.
        return data != null ? data.size() : 0;
    }

    public TaskImageObj getItem(int position) {
        return data.get(position);
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_addressname;
        private TextView tv_imgnumber;

        public ViewHolderItem(View itemView) {
            super(itemView);
            tv_addressname = itemView.findViewById(R.id.tv_addressname);
            tv_imgnumber = itemView.findViewById(R.id.tv_imgnumber);
        }
    }

    public static class ViewHelper {
        /**
         * Resets alpha to 1, translation to 0, both scales to 1 and the pivot to half the measured
         * height, and clears the animator's interpolator, leaving the view as if it had never been
         * animated.
         */
        public static void clear(View v) {
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationY(v, 0);
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1);
            ViewCompat.setScaleY(v, 1);
            ViewCompat.animate(v).setInterpolator(null);
        }
    }

}
