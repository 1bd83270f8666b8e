/*
 * Backs an image grid in one of three modes: display only, selectable with check boxes, or
 * deletable with a trailing add cell. Paths come from the ImageData list; in check mode the
 * adapter records chosen paths in its own list, capped at 25, which callers read through
 * getSelectImages. In delete mode getCount adds one cell, getItemViewType marks the last position,
 * and getView draws it as an add button that calls the listener's onAdd, while each image's click
 * area removes that entry and refreshes the grid.
 */
package com.zalrovo.shijingshan.ui.image.adapter;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.entity.ImageData;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    /**
     * Mode values passed to the constructor and kept in showType, which has no setter, so the mode
     * is fixed for the adapter's life.
     */
    public static final int TYPE_ONLY_SHOW = 0;// 纯展示
    public static final int TYPE_SHOW_CHECK = 1;// 带选择框样式
    public static final int TYPE_SHOW_DELETE = 2;// 添加删除按钮样式

    private Context mContext = null;
    /**
     * The constructor replaces this with the caller's own list reference, which may be null, so
     * delete-mode removals and addData change the caller's list too.
     */
    private List<ImageData> mDataList = new ArrayList<>();
    // 选择的图片
    ArrayList<String> selectImages = new ArrayList<>();
    private View mContainer = null;

    // 显示样式，默认为纯展示
    private int showType = TYPE_ONLY_SHOW;

    public ImageListAdapter(Context context, List<ImageData> dataList, View container) {
        this(context, dataList, TYPE_ONLY_SHOW, container);
    }

    public ImageListAdapter(Context context, List<ImageData> dataList, int type, View container) {
        this.mDataList = dataList;
        this.mContext = context;
        this.mContainer = container;
        showType = type;
    }

    /**
     * May stay null; getView checks it before calling onAdd.
     */
    OnItemClickListener onItemClickListener;

    public void setListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the last position, and only in delete mode. Only it returns
        // TYPE_SHOW_DELETE, which is what isAddPic tests. Every other cell returns TYPE_SHOW_CHECK.
        if (showType != TYPE_SHOW_DELETE) {
            return TYPE_SHOW_CHECK;
        } else {
            if (position == getCount() - 1) {
                return TYPE_SHOW_DELETE;
            } else {
                return TYPE_SHOW_CHECK;
            }
        }
    }

    /**
     * 是添加按钮
     * @param itemType
     * @return
     */
    private boolean isAddPic(int itemType) {
        return itemType == TYPE_SHOW_DELETE;
    }

    /**
     * 获取item数量
     *
     * @return
     */
    @Override
    public int getCount() {
        // For example, 4 images give 5 cells in delete mode, and a null list still shows the
        // single add cell.
        if (showType == TYPE_SHOW_DELETE) {
            return mDataList == null ? 1 : mDataList.size() + 1;
        }
        return mDataList == null ? 0 : mDataList.size();
    }

    public ArrayList<String> getSelectImages(){
        return selectImages;
    }

    @Override
    public String getItem(int position) {
        if (position >= 0 && mDataList != null && position >= mDataList.size()){
        }
        // The add cell (the only cell when the list is null) gets a null path. In the other modes,
        // a position past the list throws from get.
        return showType == TYPE_SHOW_DELETE && (mDataList == null || position >= mDataList.size()) ? null : mDataList.get(position).getImagePath();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // In delete mode every call inflates a new view, because a recycled add-cell view would
        // otherwise keep its onAdd click listener and FIT_CENTER scaling; the other modes reuse
        // the holder kept in the tag.
        if (view == null || showType == TYPE_SHOW_DELETE) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.griditem_image, null);
            viewHolder.mImageIv = (ImageView) view.findViewById(R.id.list_item_iv);
            viewHolder.mClickArea = view.findViewById(R.id.list_item_cb_click_area);
            viewHolder.mSelectedCb = (CheckBox) view.findViewById(R.id.list_item_cb);
            viewHolder.mDelete = (ImageView) view.findViewById(R.id.list_item_delete);
            viewHolder.tv_uploaded = (TextView) view.findViewById(R.id.tv_uploaded);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // This is null for the add cell, and it is only read in the image branch below.
        final String path = getItem(position);
        if (isAddPic(getItemViewType(position))) { // 显示添加按
            viewHolder.mSelectedCb.setVisibility(View.GONE);
            viewHolder.mClickArea.setVisibility(View.GONE);
            viewHolder.mDelete.setVisibility(View.GONE);
            viewHolder.mImageIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(mContext)
                    .load(R.drawable.img_add_images_blue)
                    .placeholder(R.drawable.img_add_images_blue)//加在中显示的图片
                    .into(viewHolder.mImageIv);
            viewHolder.mImageIv.setImageResource(R.drawable.img_add_images_blue);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onAdd();
                    }
                }
            });
        } else {    // 显示图片
            Glide.with(mContext)
                    .load(path)
                    .placeholder(R.drawable.img_download_ing)//加在中显示的图片
                    .error(R.drawable.img_download_faild)
                    .into(viewHolder.mImageIv);
            // Indexing by position is in range here because the add cell, the only position past
            // the list, took the other branch; a non-empty image id shows the uploaded label.
            if (!TextUtils.isEmpty(mDataList.get(position).getImageId())) {
                viewHolder.tv_uploaded.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_uploaded.setVisibility(View.GONE);
            }

            // 设置显示样式
            switch (showType) {
                case TYPE_ONLY_SHOW:
                    viewHolder.mSelectedCb.setVisibility(View.GONE);
                    viewHolder.mClickArea.setVisibility(View.GONE);
                    viewHolder.mDelete.setVisibility(View.GONE);
                    break;
                case TYPE_SHOW_CHECK:
                    viewHolder.mSelectedCb.setVisibility(View.VISIBLE);
                    viewHolder.mClickArea.setVisibility(View.VISIBLE);
                    viewHolder.mDelete.setVisibility(View.GONE);
                    // Reset first because a recycled view may still carry the previous image's
                    // checked state.
                    viewHolder.mSelectedCb.setChecked(false);
                    if (selectImages.contains(path))
                        viewHolder.mSelectedCb.setChecked(true);
                    final ViewHolder itemHolder = viewHolder;
                    // The whole cell toggles the box, and the box's current state, not
                    // selectImages, decides whether the path is added or removed.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked = itemHolder.mSelectedCb.isChecked();
                            // The box is flipped first and flipped back if 25 paths are already
                            // selected; for example, with 25 chosen, tapping a 26th leaves it
                            // unchecked and shows the toast.
                            itemHolder.mSelectedCb.setChecked(!isChecked);
                            if (!isChecked) {
                                if (selectImages.size() >= 25) {
                                    itemHolder.mSelectedCb.setChecked(isChecked);
                                    Toast.makeText(mContext, "单次上传最多25张", Toast.LENGTH_SHORT).show();
                                } else {
                                    addImage(path);
                                }
                            } else {
                                deleteImage(path);
                            }
                        }
                    });
                    break;
                case TYPE_SHOW_DELETE:
                    viewHolder.mSelectedCb.setVisibility(View.GONE);
                    viewHolder.mClickArea.setVisibility(View.VISIBLE);
                    viewHolder.mDelete.setVisibility(View.VISIBLE);
                    // The removed index is the position captured at bind time;
                    // notifyDataSetChanged makes the grid ask for views again, and since delete
                    // mode inflates fresh views, listeners are rebuilt with current positions.
                    viewHolder.mClickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDataList.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Appends without checking for duplicates.
     */
    private void addImage(String item) {
        selectImages.add(item);
    }

    /**
     * List.remove(Object) drops only the first equal path, if any.
     */
    private void deleteImage(String item) {
        selectImages.remove(item);
    }

    /**
     * Caches the views found in griditem_image so a reused view needs no findViewById calls.
     */
    static class ViewHolder {
        public ImageView mImageIv;
        public View mClickArea;
        public CheckBox mSelectedCb;
        public ImageView mDelete;
        public TextView tv_uploaded;
    }

    /**
     * 适配器监听事件
     */
    public interface OnItemClickListener {
        void onAdd();

        void onCheck(int position);

        void onDelete(int position);
    }

    /**
     * Creates the list when the constructor was given null, then appends; the grid shows the entry
     * only after the caller notifies the adapter.
     */
    public void addData(ImageData imageData){
        if (mDataList == null){
            mDataList = new ArrayList<>();
        }
        mDataList.add(imageData);
    }

    /**
     * Returns the live list, so it reflects removals made in delete mode.
     */
    public List<ImageData> getAllImageData(){
        return mDataList;
    }
}
