/*
 * Shows TaskInfo entries in a RecyclerView, one row per task inflated from the task item layout.
 * Binding fills each row with the task's frequency, its deadline formatted as a date, its
 * description, and a status label and colour, both looked up in NameConfig from the status code. A
 * tap on a row passes that task's id to the registered listener. Rows can be appended with
 * addData, or the whole list replaced with setData.
 */
package com.zalrovo.wenmingcc.ui.task.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.wenmingcc.entity.response.TaskInfo;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger logger = Logger.getLogger(TaskListAdapter.class);
    private List<TaskInfo> data;

    private int mLastPosition = -1;

    public TaskListAdapter(List<TaskInfo> data) {
        this.data = data;
    }

    //接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int taskId);
    }

    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;


    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * Creates an empty ArrayList first when no list is set, then appends to it. The held list is
     * the same object the constructor or setData received, so the caller's list grows too. A null
     * argument makes addAll throw.
     */
    public void addData(List<TaskInfo> newdata) {
        if (data == null) {
            data = new ArrayList<TaskInfo>();
        }
        data.addAll(newdata);
    }

    /**
     * Replaces the list reference; unlike addData it accepts null, which makes the adapter report
     * zero rows.
     */
    public void setData(List<TaskInfo> newdata) {
        data = newdata;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_task, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderItem) {

            // Captures the entry once per bind, so a tap reports the id of the task shown in that
            // row at bind time without looking it up again.
            final TaskInfo member = getItem(position);
            ((ViewHolderItem) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回调点击事件
                    if (onRecyclerViewItemClickListener != null) {
                        onRecyclerViewItemClickListener.onItemClick(member.getId());
                    }
                }
            });
            ((ViewHolderItem) holder).tv_check_frenquency.setText(member.getFrequency());
            ((ViewHolderItem) holder).tv_attach_to.setText(getBeijingDate(member.getDeadline()));
            // Label and colour both come from the same status code, which keeps them paired.
            String status = NameConfig.getTaskStatus(member.getStatus());
            ((ViewHolderItem) holder).tv_task_status.setText(status);
            ((ViewHolderItem) holder).tv_task_status.setTextColor(NameConfig.getTaskColor(member.getStatus()));
            ((ViewHolderItem) holder).tv_task_describe.setText(member.getDescribe());
        }
    }

    /**
     * Formats the deadline through TimeUtil with the pattern yyyy-MM-dd. If TimeUtil throws
     * ParseException, the stack trace is printed and the row gets an empty string instead of a
     * date.
     */
    private String getBeijingDate(long time) {

        String result = "";
        try {

            result = TimeUtil.longToString(time, "yyyy-MM-dd");


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;

    }


    /**
     * Finds the row's four text views once, when the row view is inflated.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView tv_check_frenquency;
        private TextView tv_attach_to;
        private TextView tv_task_status;
        private TextView tv_task_describe;
        private LinearLayout linear_content;

        public ViewHolderItem(View itemView) {
            super(itemView);

            tv_check_frenquency = (TextView) itemView.findViewById(R.id.tv_check_frenquency);
            tv_attach_to = (TextView) itemView.findViewById(R.id.tv_attach_to);
            tv_task_status = (TextView) itemView.findViewById(R.id.tv_task_status);
            tv_task_describe = (TextView) itemView.findViewById(R.id.tv_task_describe);

        }
    }

    /**
     * Clear Views Rest
     */
    public static class ViewHelper {

        /**
         * Restores neutral alpha, vertical offset and scale and clears the interpolator. The pivot
         * goes to half the measured height with integer division, so a height of 121 gives 60.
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
        // A null list reports zero rows.
        return data != null ? data.size() : 0;
    }

    public TaskInfo getItem(int position) {
        // Returns null when no list is set; a position outside the list still throws from
        // List.get.
        return data == null ? null : data.get(position);
    }
}
