/*
 * Backs a grid of image cells in one of three modes fixed at construction: display only,
 * selectable with checkboxes, or removable with an extra add cell at the end. getCount, getItem
 * and getItemViewType all depend on the mode, and getView uses them to decide whether a position
 * is drawn as an image or as the add button. Checkbox mode records chosen paths in selectImages,
 * capped at 25, which the host reads through getSelectImages. Delete mode removes entries from the
 * shared data list and refreshes the grid itself.
 */
package com.zalrovo.wenmingcc.ui.image.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.entity.ImageData;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    private Context mContext = null;

    /**
     * Holds the caller's list itself, not a copy. Removals in delete mode and addData change it,
     * and getAllImageData returns it.
     */
    private List<ImageData> mDataList = new ArrayList<>();


    public static final int TYPE_ONLY_SHOW = 0;
    public static final int TYPE_SHOW_CHECK = 1;
    public static final int TYPE_SHOW_DELETE = 2;
    OnItemClickListener onItemClickListener;


    /**
     * Paths of checked images, in the order they were checked. Removal is by value, so items that
     * share a path share checked state.
     */
    ArrayList<String> selectImages = new ArrayList<>();
    private View mContainer = null;

    /**
     * Set only by the constructor, so the mode is fixed for the adapter's life.
     */
    private  int showType = TYPE_ONLY_SHOW;

    public ImageListAdapter(Context context, List<ImageData> list, int type, View container) {
        this.mDataList = list;
        this.mContext = context;
        this.mContainer = container;
        this.showType = type;
    }

    public ImageListAdapter(Context context, List<ImageData> list, View container) {
        this(context, list,TYPE_ONLY_SHOW, container);
    }

    public void setListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
    @Override
    public int getItemViewType(int position) {
        // Every cell reports the check type except the last cell in delete mode, which is the add
        // cell.
        int type = TYPE_SHOW_CHECK;
        if(showType==TYPE_SHOW_DELETE&&position==(getCount()-1)) {
            type = TYPE_SHOW_DELETE;
        }
        return type;
    }

    private boolean isAddPic(int type){
        return type==TYPE_SHOW_DELETE;
    }

    @Override
    public int getCount() {
        // Delete mode adds one cell for the add button. For example, 4 images give 5 cells with
        // position 4 as the add cell, and a null list still gives 1.
        if(showType==TYPE_SHOW_DELETE)
            return mDataList==null?1:mDataList.size()+1;
        else
        return mDataList==null?0:mDataList.size();

    }

    public ArrayList<String> getSelectImages() {
        return this.selectImages;
    }
    @Override
    public String getItem(int position) {
        if (position >= 0 && mDataList != null && position >= mDataList.size()) {

        }
        // The trailing add cell (the only cell when the list is null) has no path.
        if(showType==TYPE_SHOW_DELETE&&(mDataList==null||position>=mDataList.size())) {
            return null;
        }

        return mDataList.get(position).getImagePath();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Delete mode never reuses a recycled view, so add-cell visibility and click listeners
        // cannot carry over to an image cell.
        if (convertView == null || showType==TYPE_SHOW_DELETE) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.griditem_image, null);
            holder.mImageIv = convertView.findViewById(R.id.list_item_iv);
            holder.mClickArea = convertView.findViewById(R.id.list_item_cb_click_area);
            holder.mSelectedCb = convertView.findViewById(R.id.list_item_cb);
            holder.mDelete = convertView.findViewById(R.id.list_item_delete);
            holder.tv_uploaded = convertView.findViewById(R.id.tv_uploaded);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null for the add cell, which does not use it.
        final String path = getItem(position);
        final ViewHolder itemHolder = holder;

        if(isAddPic(getItemViewType(position))) {
            holder.mSelectedCb.setVisibility(View.GONE);
            holder.mClickArea.setVisibility(View.GONE);
            holder.mDelete.setVisibility(View.GONE);
            holder.mImageIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(mContext).load(R.drawable.img_add_images_blue)
                    .placeholder(R.drawable.img_add_images_blue)
                    .into(holder.mImageIv);
            holder.mImageIv.setImageResource(R.drawable.img_add_images_blue);
            // Tapping the add cell only notifies the listener; adding the image and refreshing are
            // left to the caller, for example through addData.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onAdd();
                    }
                }
            });
        }else {
            Glide.with(mContext).load(path)
                    .placeholder(R.drawable.img_download_ing)
                    .error(R.drawable.img_download_faild)
                    .into(holder.mImageIv);
            // The uploaded label shows only for items with a non-empty image id.
            if (!TextUtils.isEmpty(mDataList.get(position).getImageId())) {
                holder.tv_uploaded.setVisibility(View.VISIBLE);
            }else{
                holder.tv_uploaded.setVisibility(View.GONE);
            }
            switch (showType) {
                case TYPE_ONLY_SHOW:
                    holder.mSelectedCb.setVisibility(View.GONE);
                    holder.mClickArea.setVisibility(View.GONE);
                    holder.mDelete.setVisibility(View.GONE);
                    break;
                case TYPE_SHOW_CHECK:
                    holder.mSelectedCb.setVisibility(View.VISIBLE);
                    holder.mClickArea.setVisibility(View.VISIBLE);
                    holder.mDelete.setVisibility(View.GONE);

                    // Cleared first because a recycled view may still show another item's checked
                    // state.
                    holder.mSelectedCb.setChecked(false);
                    if (selectImages.contains(path)) {
                        holder.mSelectedCb.setChecked(true);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The box is toggled before the cap check and reverted if the cap is
                            // hit. With 25 paths already chosen, tapping an unchecked item leaves
                            // it unchecked and shows a toast.
                            boolean oldState = itemHolder.mSelectedCb.isChecked();
                            itemHolder.mSelectedCb.setChecked(!oldState);
                            if(!oldState){
                                if(selectImages.size()>=25){
                                    itemHolder.mSelectedCb.setChecked(oldState);
                                    Toast.makeText(mContext,"单次上传最大25张",Toast.LENGTH_SHORT).show();
                                }else
                                    addImage(path);
                            }else{
                                // Unchecking removes one occurrence of the path from the
                                // selection.
                                deleteImage(path);
                            }
                        }
                    });
                    break;
                case TYPE_SHOW_DELETE:
                    holder.mSelectedCb.setVisibility(View.GONE);
                    holder.mClickArea.setVisibility(View.VISIBLE);
                    holder.mDelete.setVisibility(View.VISIBLE);
                    // Only the click area removes the item, not the whole cell.
                    holder.mClickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position from when the cell was bound. notifyDataSetChanged
                            // then rebinds every cell, so later positions shift down by one.
                            mDataList.remove(position);
                            ImageListAdapter.this.notifyDataSetChanged();
                        }
                    });
                    break;

            }
        }
        return convertView;
    }

    private void addImage(String path) {
        selectImages.add(path);
    }
    private void deleteImage(String path) {
        selectImages.remove(path);
    }

    /**
     * Creates the list if none was given, and does not call notifyDataSetChanged.
     */
    public void addData(ImageData imageData){
        if(mDataList==null){
            mDataList = new ArrayList<>();
        }
        mDataList.add(imageData);
    }

    public List<ImageData> getAllImageData(){
        return mDataList;
    }

    /**
     * Caches the child views of one cell and is stored as the cell's tag, so recycled views skip
     * findViewById.
     */
    static class ViewHolder {
        public ImageView mImageIv;
        public View mClickArea;
        public CheckBox mSelectedCb;
        public ImageView mDelete;
        public TextView tv_uploaded;
    }

    /**
     * Callbacks for the host; this adapter calls only onAdd, from the add cell.
     */
    public interface OnItemClickListener{
        void onAdd();
        void onDelete(int position);
        void onCheck(int position);
    }
}
