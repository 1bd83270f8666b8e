/*
 * Shows a list of TaskImageObj entries in a RecyclerView, one row per entry inflated from the
 * case-list item layout. Each row shows the address name as a scrolling single-line marquee,
 * followed by the count of images still to upload over the total. Tapping a row hands that entry's
 * address id to the listener set through setOnRecyclerViewItemClickListener. The list is held by
 * reference and replaced by setData.
 */
package com.zalrovo.wenmingcc.ui.task.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.ui.task.TaskImageObj;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class TaskImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger logger = Logger.getLogger(TaskImageAdapter.class);
    private List<TaskImageObj> data;

    private int mLastPosition = -1;

    public TaskImageAdapter(List<TaskImageObj> data) {
        this.data = data;
    }

    /**
     * Replaces the backing list by reference; the RecyclerView only redraws after the caller
     * issues one of the adapter's notify calls.
     */
    public void setData(List<TaskImageObj> newdata) {
        this.data = newdata;
    }

    //接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(String addressId);
    }

    /**
     * Receives row taps; while it is null, taps do nothing.
     */
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;


    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_caselist, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderItem) {

            ((ViewHolderItem) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回调点击事件
                    if (onRecyclerViewItemClickListener != null) {
                        // Looks the entry up by the position captured at bind time, reading
                        // whatever list data holds when the tap happens.
                        onRecyclerViewItemClickListener.onItemClick(getItem(position).getAddressId());
                    }
                }
            });

            // Marquee scrolling needs single-line text, MARQUEE ellipsizing and the view selected.
            // The count shows remaining over total in full-width parentheses, so 5 images with 2
            // uploaded gives （3/5）.
            final TaskImageObj member = getItem(position);
            ((ViewHolderItem) holder).tv_addressname.setText(member.getAddressName());
            ((ViewHolderItem) holder).tv_addressname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            ((ViewHolderItem) holder).tv_addressname.setSingleLine(true);
            ((ViewHolderItem) holder).tv_addressname.setSelected(true);
            ((ViewHolderItem) holder).tv_addressname.setFocusable(true);
            ((ViewHolderItem) holder).tv_addressname.setFocusableInTouchMode(true);
            ((ViewHolderItem) holder).tv_imgnumber.setText("（" + (member.getImgNum() - member.getImgNumUploaded()) + "/" + member.getImgNum() + "）");
        }
    }


    /**
     * Finds the row's two text views once, when the row view is created, so each bind reuses them.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView tv_addressname;
        private TextView tv_imgnumber;

        public ViewHolderItem(View itemView) {
            super(itemView);

            tv_addressname = (TextView) itemView.findViewById(R.id.tv_addressname);
            tv_imgnumber = (TextView) itemView.findViewById(R.id.tv_imgnumber);
        }
    }

    /**
     * Clear Views Rest
     */
    public static class ViewHelper {

        /**
         * Resets alpha, vertical offset and scale to neutral values and clears the animator's
         * interpolator. The vertical pivot goes to half the measured height with integer division,
         * so a height of 121 gives 60.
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

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return data != null ? data.size() : 0;
    }

    public TaskImageObj getItem(int position) {
        // Throws if data is null or the position is out of range; RecyclerView only asks for
        // positions below getItemCount.
        return data.get(position);
    }
}
