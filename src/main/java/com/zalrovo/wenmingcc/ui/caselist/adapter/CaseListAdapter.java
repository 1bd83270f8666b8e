/*
 * Binds each Case in the list to a listitem_case row, filling in the code, submit time, status
 * text and color, description, area names, one norm row per standard group, the area text and an
 * image grid. Area and norm ids are turned into names through DataController lookups, and an id
 * with no match is shown as it is. mContext is captured in onCreateViewHolder and later used by
 * addNormView, so norm rows are built only after a holder has been created, which RecyclerView
 * does before binding. A row tap hands the bound case's url to the registered listener.
 */
package com.zalrovo.wenmingcc.ui.caselist.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.Address;
import com.zalrovo.wenmingcc.entity.Norm;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Logger logger = Logger.getLogger(CaseListAdapter.class);

    /**
     * Optional; when it is null, row taps do nothing.
     */
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    private List<Case> data;

    private int mLastPosition = -1;

    /**
     * Set from the first parent seen in onCreateViewHolder and kept for inflating norm rows in
     * addNormView.
     */
    private Context mContext = null;

    public CaseListAdapter(List<Case> data){
        this.data = data;
    }

    /**
     * Replaces only the list reference; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setData(List<Case> data){
        this.data = data;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener){
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext == null)
            mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_case, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderItem) {

            ((ViewHolderItem) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRecyclerViewItemClickListener != null) {
                        // The click reads the item at the position captured at bind time, so the
                        // list must not change under a bound row without a rebind.
                        onRecyclerViewItemClickListener.onItemClick(getItem(position).getUrl());
                    }
                }
            });

            Case c = getItem(position);

            //案例编号
            ((ViewHolderItem) holder).tv_case_code.setText(""+c.getKey());

            //提交时间
            ((ViewHolderItem) holder).tv_submit_time.setText(getBeijingDate(c.getCreated_at()));

            //案例状态
            ((ViewHolderItem) holder).tv_case_status.setText(NameConfig.getCaseStatus(c.getStatus()));
            ((ViewHolderItem) holder).tv_case_status.setTextColor(NameConfig.getCaseColor(c.getStatus()));

            //违法描述
            if(c.getDescribe() == null){
                ((ViewHolderItem) holder).tv_describe.setText("未添加描述");
            }else{
                ((ViewHolderItem) holder).tv_describe.setText(c.getDescribe());
            }

            //案发地点
            if(c.getArea_ids() != null && c.getArea_ids().size()>0){
                // Joins each area id's name with " - ", falling back to the raw id when no Address
                // is found for it.
                StringBuffer area = new StringBuffer();
                for(String s : c.getArea_ids()){
                    Address address = DataController.getInstance().getAddressById(s);
                    if(address != null)
                        s = address.getName();
                    area.append(s + " - ");
                }
                // Trims the separator after the last name: for ids resolving to "A" and "B" the
                // buffer is "A - B - " (length 8), and delete(5, 7) drops " -", leaving "A - B "
                // with its final space.
                area.delete(area.length() - 3, area.length() - 1);
                ((ViewHolderItem) holder).tv_case_area.setText(area.toString());
            }else{
                ((ViewHolderItem) holder).tv_case_area.setText("");
            }

            ((ViewHolderItem) holder).linear_norm_content.removeAllViews();
            //案发指标
            if(c.getStandard_ids() != null && c.getStandard_ids().length > 0){
                // Norm rows from a previously bound case were removed just above, because a
                // recycled holder keeps the children added during earlier binds.
                for(String[] normIterm : c.getStandard_ids()){
                    if(normIterm != null && normIterm.length > 0){
                        // Each group is a path of ids and only its last non-null entry is shown:
                        // {"a", "b", null} gives index 1 and "b", while an all-null group gives -1
                        // and is skipped.
                        int index = getLastIndex(normIterm);
                        if(index >= 0){
                            addNormView(((ViewHolderItem) holder).linear_norm_content, normIterm[index]);
                        }
                    }
                }
            }

            //案发对象
            if(c.getArea_text() != null){
                ((ViewHolderItem) holder).tv_case_obj.setText(c.getArea_text());
            }else{
                ((ViewHolderItem) holder).tv_case_obj.setText("");
            }


            // Each image name is prefixed with the case's OSS url to form a full address, and a
            // fresh grid adapter is set on every bind; with no images the grid is hidden.
            if(c.getImages() != null && c.getImages().size()>0){
                List<String> list = new ArrayList<>();
                for(String url : c.getImages()){
                    list.add(c.getOss_url() + url);
                }
                ImageGridViewAdapter adapter = new ImageGridViewAdapter(list);
                ((ViewHolderItem) holder).gridview_images.setAdapter(adapter);
                ((ViewHolderItem) holder).gridview_images.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolderItem) holder).gridview_images.setVisibility(View.GONE);
            }



        } else {
            ViewHelper.clear(holder.itemView);
        }
    }

    /**
     * Scans from the end and returns the index of the first non-null entry it meets, or -1 for a
     * null or all-null array.
     */
    private int getLastIndex(String[] data){
        int result = -1;
        if(data != null){
            for(int i = data.length - 1; i >= 0; i--){
                if(data[i] != null){
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" through TimeUtil, returning an empty
     * string when a ParseException is thrown.
     */
    private String getBeijingDate(long time){
        String result = "";
        try{
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        }catch (ParseException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is bound before data arrives.
        return data != null ? data.size() : 0;
    }

    /**
     * Expects a position below getItemCount, since it reads the list directly.
     */
    public Case getItem(int position){
        return data.get(position);
    }


    /**
     * Looks up each child view once per inflated row, so binding doesn't repeat findViewById.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_case_code;//案例编号
        private TextView tv_submit_time;//提交时间
        private TextView tv_case_status;//案例状态
        private LinearLayout linear_norm_content;//指标集合
        private TextView tv_case_area;//违法地址
        private TextView tv_case_obj;//案发对象
        private TextView tv_describe;//违法描述
        private GridView gridview_images;

        public ViewHolderItem(View itemView) {
            super(itemView);

            tv_case_code = (TextView)itemView.findViewById(R.id.tv_case_code);
            tv_submit_time = (TextView)itemView.findViewById(R.id.tv_submit_time);
            tv_case_status = (TextView)itemView.findViewById(R.id.tv_case_status);
            linear_norm_content = (LinearLayout)itemView.findViewById(R.id.linear_norm_content);
            tv_case_area = (TextView)itemView.findViewById(R.id.tv_case_area);
            tv_case_obj = (TextView)itemView.findViewById(R.id.tv_case_obj);
            tv_describe = (TextView)itemView.findViewById(R.id.tv_describe);
            gridview_images = (GridView)itemView.findViewById(R.id.gridview_images);


        }
    }


    /**
     * Receives the url of the tapped case.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(String url);
    }


    /**
     * Besides the properties named below, clear moves the vertical pivot to the view's measured
     * center and drops any interpolator left on its animator, so a reused view starts from its
     * unanimated state.
     */
    public static class ViewHelper {

        // Resets the view's alpha, translation and scale
        public static void clear(View v) {
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationY(v, 0f);
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1f);
            ViewCompat.setScaleY(v, 1f);
            ViewCompat.animate(v).setInterpolator(null);
        }
    }


    private void addNormView(LinearLayout content, String normId){
        if(normId != null){
            // Only ids that resolve to a Norm produce a row; the others add nothing.
            Norm norm = DataController.getInstance().getNormById(normId);
            if(norm != null){
                // The row is inflated without a parent, so the root's layout params from the XML
                // are not applied when it is added to content.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_case_norm, null);
                ImageView iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
                TextView tv_norm = (TextView) view.findViewById(R.id.tv_norm);
                // The label is built from the id list DataController returns for this norm, with
                // each id replaced by its name when one is found, then joined and trimmed the same
                // way as the area text.
                List<String> normIdList = DataController.getInstance().getNormIdsById(normId);
                StringBuffer normNames = new StringBuffer();
                for(String s : normIdList){
                    Norm normItem = DataController.getInstance().getNormById(s);
                    if(normItem != null)
                        s = normItem.getName();
                    normNames.append(s + " - ");
                }
                normNames.delete(normNames.length() - 3, normNames.length() - 1);
                tv_norm.setText(normNames.toString());
                // The tag carries the norm's value, and the delete icon is hidden because these
                // rows are display-only.
                view.setTag(norm.getValue());
                iv_delete.setVisibility(View.GONE);

                content.addView(view);
                // Logs the number of norm rows after each addition.
                int count = content.getChildCount();
                logger.e("指标个数：" + count);
            }
        }
    }


}
