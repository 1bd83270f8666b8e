/*
 * Binds a list of Case records into recycled RecyclerView rows, one listitem_case layout per case.
 * onCreateViewHolder inflates each row and keeps the first parent Context. addNormView later uses
 * that Context to inflate its own norm rows. onBindViewHolder fills each row's code, time, status,
 * description, area path, standard rows, object text and image grid from the case. It resolves
 * area and norm ids to names through the DataController singleton. A registered listener receives
 * the tapped case's URL, and setData swaps the list without notifying, so the caller refreshes the
 * adapter itself.
 */
package com.zalrovo.shijingshan.ui.caselist.adapter;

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

import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.Address;
import com.zalrovo.shijingshan.entity.Norm;
import com.zalrovo.shijingshan.entity.response.Case;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger logger = Logger.getLogger(CaseListAdapter.class);
    private int mLastPosition = -1;
    private List<Case> data;

    private Context mContext = null;

    public void setData(List<Case> data) {
        this.data = data;
    }
    public CaseListAdapter(List<Case> data) {
        this.data = data;
    }

    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(String url);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Only the first parent's Context is kept. addNormView inflates with it, which works
        // because a holder is always created before it is bound.
        if (mContext == null)
            mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_case, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerViewItemClickListener != null) {
                        onRecyclerViewItemClickListener.onItemClick(getItem(position).getUrl());
                    }
                }
            });
            // Concatenating with an empty string turns the key into a String, so a numeric key is
            // shown as text rather than passed to the setText overload that takes a resource id.
            Case c = getItem(position);
            ((ViewHolderItem)holder).tv_case_code.setText("" + c.getKey());
            ((ViewHolderItem)holder).tv_submit_time.setText(getBeijingDate(c.getCreated_at()));
            ((ViewHolderItem)holder).tv_case_status.setText(NameConfig.getCaseStatus(c.getStatus()));
            ((ViewHolderItem)holder).tv_case_status.setTextColor(NameConfig.getCaseColor(c.getStatus()));

            // Rows are recycled, so every field is set on each branch. A null description shows a
            // fixed placeholder, while an empty one is shown as it is.
            if (c.getDescribe() == null){
                ((ViewHolderItem)holder).tv_describe.setText("未添加描述");
            }else{
                ((ViewHolderItem)holder).tv_describe.setText(c.getDescribe());
            }

            // Each area id is looked up, and an unknown id is shown raw. For ids resolving to A
            // and B the buffer is "A - B - ". Deleting from length-3 to length-1 removes the
            // characters at length-3 and length-2, leaving "A - B " with its final space.
            if (c.getArea_ids() != null && c.getArea_ids().size() > 0){
                StringBuffer area = new StringBuffer();
                for (String s : c.getArea_ids()){
                    Address address = DataController.getInstance().getAddressById(s);
                    if (address != null)
                        s = address.getName();
                    area.append(s + " - ");
                }
                area.delete(area.length() -3 ,area.length() - 1);
                ((ViewHolderItem)holder).tv_case_area.setText(area.toString());
            }else {
                ((ViewHolderItem)holder).tv_case_area.setText("");
            }
            ((ViewHolderItem)holder).linear_norm_content.removeAllViews();
            // The container was emptied just above because a recycled holder still carries the
            // norm rows of an earlier case. Each standard entry is an id path, and only its last
            // non-null id gets a row.
            if( c.getStandard_ids() != null && c.getStandard_ids().length > 0) {
                for (String[] normIterm : c.getStandard_ids()){
                    if (normIterm != null && normIterm.length > 0 ){
                        // An entry holding only nulls gives -1 and adds no row.
                        int index = getLastIndex(normIterm);
                        if (index >= 0){
                            addNormView(((ViewHolderItem)holder).linear_norm_content,normIterm[index]);
                        }
                    }

                }
            }

            if (c.getArea_text() != null){
                ((ViewHolderItem)holder).tv_case_obj.setText(c.getArea_text());
            }else {
                ((ViewHolderItem)holder).tv_case_obj.setText("");
            }
            // Each stored image name is prefixed with the case's oss_url to form a full URL, and a
            // fresh ImageGridViewAdapter is set on every bind. With no images the grid is hidden,
            // so a recycled row does not keep an earlier case's pictures.
            if (c.getImages() != null && c.getImages().size() > 0){
                List<String> list = new ArrayList<>();
                for (String url : c.getImages()){
                    list.add(c.getOss_url() + url);
                }
                ImageGridViewAdapter adapter = new ImageGridViewAdapter(list);
                ((ViewHolderItem)holder).gridview_images.setAdapter(adapter);
                ((ViewHolderItem)holder).gridview_images.setVisibility(View.VISIBLE);
            }else {
                ((ViewHolderItem)holder).gridview_images.setVisibility(View.GONE);
            }
        } else {
            // Holders of any other type get their animation properties reset instead of being
            // filled.
            ViewHelper.clear(holder.itemView);
        }
    }

    /**
     * Scans from the end and returns the index of the last non-null element, or -1 for a null or
     * all-null array; for {"a", "b", null} it returns 1.
     */
    private int getLastIndex(String[] data){
        int result = -1;
        if (data != null){
            for (int i = data.length -1 ; i >= 0 ; i --){
                if (data[i] != null) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Formats epoch milliseconds with the fixed pattern through TimeUtil. If that throws
     * ParseException, the stack trace is printed and an empty string is shown.
     */
    private String getBeijingDate(long time){
        String result = "";
        try {
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // Reports no rows when no list has been set.
        return data != null ? data.size() : 0;
    }

    /**
     * Reads straight from the backing list, so the list must be set and the position must lie
     * below getItemCount.
     */
    public Case getItem(int position) {
        return data.get(position);
    }

    public static class ViewHelper {

        /**
         * Clears the view.
         *
         * @param v The view
         */
        public static void clear(View v) {
            // Puts the view back to full opacity, no vertical offset, unit scale and a pivot
            // halfway down its measured height, then clears the interpolator of its
            // ViewPropertyAnimator.
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationY(v, 0);
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1);
            ViewCompat.setScaleY(v, 1);
            ViewCompat.animate(v).setInterpolator(null);
        }
    }

    /**
     *  ViewHolder
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_case_code, tv_submit_time, tv_case_status, tv_case_area, tv_case_obj, tv_describe;
        private GridView gridview_images;
        private LinearLayout linear_norm_content;
        public ViewHolderItem(View itemView) {
            super(itemView);
            // Each child is looked up once here, so every later bind reuses the references.
            tv_case_code = (TextView) itemView.findViewById(R.id.tv_case_code);
            tv_submit_time = (TextView) itemView.findViewById(R.id.tv_submit_time);
            tv_case_status = (TextView) itemView.findViewById(R.id.tv_case_status);
            linear_norm_content = (LinearLayout) itemView.findViewById(R.id.linear_norm_content);
            tv_case_area = (TextView) itemView.findViewById(R.id.tv_case_area);
            tv_case_obj = (TextView) itemView.findViewById(R.id.tv_case_obj);
            tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
            gridview_images = (GridView) itemView.findViewById(R.id.gridview_images);
        }
    }

    private void addNormView(LinearLayout content, String normId){
        // A norm row is added only when both the id and its Norm record exist. The row text is the
        // names of the ids from getNormIdsById, with unknown ids kept raw, joined and trimmed like
        // the area text.
        if (normId != null){
            Norm norm = DataController.getInstance().getNormById(normId);
            if (norm != null){
                // Inflating with a null root drops the layout root's layout_ attributes, so
                // addView gives the row the LinearLayout's default parameters.
                View view =  LayoutInflater.from(mContext).inflate(R.layout.layout_case_norm,null);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                TextView tv_norm = (TextView) view.findViewById(R.id.tv_norm);
                List<String> normIdList = DataController.getInstance().getNormIdsById(normId);
                StringBuffer normNames = new StringBuffer();
                for (String s : normIdList){
                    Norm normItem = DataController.getInstance().getNormById(s);
                    if (normItem != null)
                        s = normItem.getName();
                    normNames.append(s + " - ");
                }
                normNames.delete(normNames.length() -3 ,normNames.length() - 1);
                tv_norm.setText(normNames.toString());
                // The Norm's value goes into the view tag, and the delete icon is hidden because
                // these rows are display only.
                view.setTag(norm.getValue());
                iv_delete.setVisibility(View.GONE);
                content.addView(view);
                // The child count after each addition is logged at error level.
                int count = content.getChildCount();
                logger.e("指标个数："+ count);
            }
        }
    }
}
