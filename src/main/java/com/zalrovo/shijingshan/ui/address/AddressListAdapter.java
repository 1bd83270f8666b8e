/*
 * Lists Address rows in a RecyclerView with a single-choice checkbox. The checked row comes from
 * selectPosition, not from the checkboxes' own state, so every bind redraws exactly one checked
 * row. A row click records the selection, refreshes all rows and, when showType is below 2 and a
 * listener is set, reports showType and the address. setAddressList clears both the selection and
 * showType for a new list, and getSelectedAddress reads the current choice. In this code showType
 * is only ever set to 0, so rows hide tv_address and every click reaches the listener.
 */
package com.zalrovo.shijingshan.ui.address;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.entity.Address;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Logger logger = Logger.getLogger(AddressListAdapter.class);

    private List<Address> addressList;
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * -1 means nothing is selected, and getSelectedAddress then returns null.
     */
    private int selectPosition = -1;

    /**
     * A value of 2 shows the secondary address line and stops click reports; values below 2 report
     * clicks.
     */
    private int showType = 0;

    public AddressListAdapter() {
    }

    public AddressListAdapter(List<Address> addressList) {
        this.addressList = addressList;
    }

    public void setOnRecyclerViewItemClickListener(
            OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * The selection is reset so an index from the old list cannot point into the new one. The
     * caller still has to notify the adapter, as Fragment_Address does right after calling this.
     */
    public void setAddressList(List<Address> addressList) {
        this.showType = 0;
        this.selectPosition = -1;
        this.addressList = addressList;
    }

    public Address getSelectedAddress(){
        // This relies on selectPosition being within the current list, which setAddressList
        // ensures by resetting it.
        return selectPosition < 0 ? null : addressList.get(selectPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_district, parent,
                        false);
            // There is a single view type, so every holder created is a ViewHolderItem.
            return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolderItem){
            ((ViewHolderItem)holder).tv_name.setText(addressList.get(position).getName());
            // Outside showType 2 the secondary address line is hidden.
            if(showType != 2) ((ViewHolderItem)holder).tv_address.setVisibility(View.GONE);
            ((ViewHolderItem)holder).checkbox_cursor.setOnCheckedChangeListener(null);
            if(selectPosition == position) ((ViewHolderItem)holder).checkbox_cursor.setChecked(true);
            else ((ViewHolderItem)holder).checkbox_cursor.setChecked(false);


            ((ViewHolderItem)holder).linear_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already-selected row skips the redraw but still reports. For
                    // example, tapping row 3 twice notifies once and calls the listener twice.
                    if(selectPosition != position) {
                        selectPosition = position;
                        // A full refresh is needed so the previously checked row is rebound and
                        // unchecked.
                        notifyDataSetChanged();
                    }
                    if(showType < 2 && onRecyclerViewItemClickListener != null) {
                        onRecyclerViewItemClickListener.onItemClick(showType,addressList.get(position));
                    }
                }
            });
        }else {
            ViewHelper.clear(holder.itemView);
        }
    }

    /**
     * This is an RxBus producer for the tag "selectGarden" and returns the current showType. It
     * takes effect only if this adapter is registered with RxBus.
     */
    @Produce(tags = {@Tag("selectGarden")}, thread = EventThread.MAIN_THREAD)
    private int notifyUI() {
        return showType;
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return addressList == null ? 0 : addressList.size();
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView tv_name;

        private TextView tv_address;

        private LinearLayout linear_content;

        private CheckBox checkbox_cursor;

        public ViewHolderItem(View itemView) {
            super(itemView);
            linear_content = (LinearLayout) itemView.findViewById(R.id.linear_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            checkbox_cursor = (CheckBox) itemView.findViewById(R.id.checkbox_cursor);
        }
    }

    static class ViewHelper {

        /**
         * Clears the state of the provided {@link View}.
         */
        public static void clear(View v) {
                // Resets alpha, vertical translation and scale to their defaults, sets the pivot
                // to mid-height, and clears the animator's interpolator, so a reused view starts
                // without leftover animation state.
                ViewCompat.setAlpha(v, 1f);
                ViewCompat.setTranslationY(v, 0f);
                v.setPivotY(v.getMeasuredHeight() / 2);
                ViewCompat.setScaleX(v, 1f);
                ViewCompat.setScaleY(v, 1f);
                ViewCompat.animate(v).setInterpolator(null);

        }
    }



    /**
     * Receives the adapter's showType together with the clicked address.
     */
    public interface OnRecyclerViewItemClickListener {

        void onItemClick(int type, Address address);
    }
}
