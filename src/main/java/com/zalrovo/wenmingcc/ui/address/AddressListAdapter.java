/*
 * Lists Address entries as single-choice rows for a RecyclerView. Binding sets each row's name and
 * ticks its checkbox only when its position equals selectPosition. A tap moves the selection,
 * rebinds every row and passes the tapped Address with the current showType to the registered
 * click listener. setAddressList replaces the data and clears the selection, so getSelectedAddress
 * reads from the list that is on screen.
 */
package com.zalrovo.wenmingcc.ui.address;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Produce;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.entity.Address;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Logger logger = Logger.getLogger(AddressListAdapter.class);

    private List<Address> addressList;
    /**
     * -1 means nothing is selected; any other value is an index into addressList.
     */
    private int selectPosition = -1;
    /**
     * Starts at 0, and setAddressList resets it to 0. It decides whether the address line shows
     * and whether taps reach the listener.
     */
    private int showType = 0;

    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public AddressListAdapter(){}

    public AddressListAdapter( List<Address> data){
        this.addressList = data;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setAddressList(List<Address> data){
        showType = 0;
        selectPosition = -1;
        this.addressList = data;
    }

    /**
     * Returns null until a row is tapped, and after that the Address at the tapped index.
     */
    public Address getSelectedAddress(){
        if(selectPosition<0){
            return null;
        }
        return addressList.get(selectPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_district, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolderItem){
            ((ViewHolderItem) holder).tv_name.setText(addressList.get(position).getName());
            // The second text line is visible only when showType is 2; it is never made visible
            // here, so a recycled row keeps it hidden.
            if(showType !=2){
                ((ViewHolderItem) holder).tv_address.setVisibility(View.GONE);
            }
            ((ViewHolderItem) holder).checkbox_cursor.setOnCheckedChangeListener(null);
            // The check listener is cleared just before this, so setChecked cannot fire a listener
            // left from another row. Only the row at selectPosition is ticked.
            if(selectPosition == position){
                ((ViewHolderItem) holder).checkbox_cursor.setChecked(true);
            }else{
                ((ViewHolderItem) holder).checkbox_cursor.setChecked(false);
            }


            ((ViewHolderItem) holder).linear_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an unselected row moves the selection and rebinds all rows, so the
                    // old row loses its tick; tapping the selected row again skips the refresh.
                    if(selectPosition != position){
                        selectPosition = position;
                        notifyDataSetChanged();
                    }

                    // With showType 0 or 1 the listener hears every tap, including repeats on the
                    // selected row; at 2 or above a tap only changes the selection.
                    if(showType<2 && onRecyclerViewItemClickListener != null){
                        onRecyclerViewItemClickListener.onItemClick(showType,addressList.get(position));
                    }
                }
            });


        }else{
            ViewHelper.clear(holder.itemView);
        }
    }

    /**
     * Marked as an RxBus producer for the "selectGarden" tag; it only returns showType.
     */
    @Produce(tags = {@Tag("selectGarden")}, thread = EventThread.MAIN_THREAD)
    private int notifyUI(){
        return showType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter made with the no-argument constructor shows
        // no rows.
        return addressList==null? 0:addressList.size();
    }


    class ViewHolderItem extends RecyclerView.ViewHolder{

        private LinearLayout linear_content;
        private TextView tv_name;
        private TextView tv_address;

        private CheckBox checkbox_cursor;



        public ViewHolderItem(View itemView) {
            super(itemView);
            linear_content = (LinearLayout) itemView.findViewById(R.id.linear_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);

            checkbox_cursor = (CheckBox) itemView.findViewById(R.id.checkbox_cursor);

        }
    }

    /*
     * 使用UI重置的帮助类，用于清除与动画相关的属性（排除布局属性）
     * */
    static class ViewHelper {

        /*
         * 清除与动画相关的属性（不包括布局属性）
         * */
        public static void clear(View v) {
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationY(v, 0);
            // The pivot is half the measured height, for example 40 for an 80-pixel row, so later
            // vertical scaling is centred on the row.
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1);
            ViewCompat.setScaleY(v, 1);

            ViewCompat.animate(v).setInterpolator(null);


        }


    }

    /**
     * Receives the adapter's showType together with the tapped Address.
     */
    public interface OnRecyclerViewItemClickListener{
        void onItemClick(int showType,Address address);
    }

}
