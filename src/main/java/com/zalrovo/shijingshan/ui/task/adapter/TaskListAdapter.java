/*
 * Lists TaskInfo entries in a RecyclerView, showing each task's frequency, deadline date, status
 * label and color, and description, and reports the tapped task's id to a listener. Data comes in
 * through the constructor, through setData (which replaces the list) or through addData (which
 * appends to it). None of these notify the RecyclerView. Status text and color come from
 * NameConfig, so the application instance must exist by bind time.
 */
package com.zalrovo.shijingshan.ui.task.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.shijingshan.entity.response.TaskInfo;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger logger = Logger.getLogger(TaskListAdapter.class);
    /**
     * The same list object the caller passed in, so addData appends into the caller's own list.
     */
    private List<TaskInfo> data;
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    private int mLastPosition = -1;

    public TaskListAdapter(List<TaskInfo> data) {
        this.data = data;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * Receives the id of the tapped task; with no listener set, taps are ignored.
         */
        void onItemClick(int taskId);
    }

    /**
     * Appends to the current list and creates a new one only when none exists. newdata must be
     * non-null, and the caller must notify the adapter afterwards for new rows to appear.
     */
    public void addData(List<TaskInfo> newdata){
        if(data==null)
            data = new ArrayList<TaskInfo>();
        data.addAll(newdata);
    }

    /**
     * Swaps in the caller's list by reference without notifying the adapter.
     */
    public void setData(List<TaskInfo> newdata){
        data = newdata;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_task, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ViewHolderItem))
            return;
        // member is captured as final, so the click handler reports the id of the item bound here
        // rather than reading the list again at tap time.
        final TaskInfo member = getItem(position);
        ((ViewHolderItem) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null)
                    onRecyclerViewItemClickListener.onItemClick(member.getId());
            }
        });

        ((ViewHolderItem) holder).tv_check_frenquency.setText(member.getFrequency());
        ((ViewHolderItem) holder).tv_attach_to.setText(getBeijingDate(member.getDeadline()));
        // Unknown status codes get NameConfig's defaults: the 执行中 label and color_1.
        String status = NameConfig.getTaskStatus(member.getStatus());
        ((ViewHolderItem) holder).tv_task_status.setText(status);
        ((ViewHolderItem) holder).tv_task_status.setTextColor(NameConfig.getTaskColor(member.getStatus()));
        ((ViewHolderItem) holder).tv_task_describe.setText(member.getDescribe());
    }

    /**
     * Formats the deadline as yyyy-MM-dd through TimeUtil. If that throws ParseException, the
     * trace is printed and the row shows an empty date.
     */
    private String getBeijingDate(long time) {
        String result = "";
        try {
            result = TimeUtil.longToString(time,"yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public TaskInfo getItem(int position) {
        // Returns null when there is no list. getItemCount is 0 in that case, so binding never
        // asks for an item.
        return data == null ? null : data.get(position);
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_check_frenquency;
        private TextView tv_attach_to;
        private TextView tv_task_status;
        private TextView tv_task_describe;
        private LinearLayout linear_content;

        public ViewHolderItem(View itemView) {
            super(itemView);
            tv_check_frenquency = itemView.findViewById(R.id.tv_check_frenquency);
            tv_attach_to = itemView.findViewById(R.id.tv_attach_to);
            tv_task_status = itemView.findViewById(R.id.tv_task_status);
            tv_task_describe = itemView.findViewById(R.id.tv_task_describe);
        }
    }

    public static class ViewHelper {
        /**
         * Puts alpha, translation, scale, pivot and the animator's interpolator back to their
         * resting values.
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
