/*
 * Adapter that shows a list of Norm entries as single-choice rows, each with a name and a check
 * box marking the chosen row. A row click stores its position in selectPosition and rebinds every
 * row so at most one box is checked. While showType is below 2, the click also hands the show type
 * and the clicked Norm to the registered listener, which Fragment_Nrom uses to pass the pick on to
 * SelectNormActivity. setNormList replaces the data and clears the choice, so getSelectedAddress
 * returns null until a new row is clicked.
 */
package com.zalrovo.shijingshan.ui.norm;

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
import com.zalrovo.shijingshan.entity.Norm;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Logger logger = Logger.getLogger(AddressListAdapter.class);
    private List<Norm> normList;
    /**
     * Index into normList of the chosen row, or -1 for no choice; every bind compares against it
     * to set the check box.
     */
    private int selectPosition = -1;
    /**
     * Mode sent along with each click: below 2 the click reaches the listener, exactly 2 keeps the
     * address line visible, and every other value hides that line.
     */
    private int showType = 0;

    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int type, Norm norm);
    }

    public AddressListAdapter() {
    }

    public AddressListAdapter(List<Norm> list) {
        this.normList = list;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public void setNormList(List<Norm> list) {
        this.showType = 0;
        this.selectPosition = -1;
        this.normList = list;
    }

    public Norm getSelectedAddress() {
        // -1 maps to null; otherwise this is the row at selectPosition in the current list, e.g.
        // index 2 after the third row was clicked.
        return selectPosition < 0 ? null : normList.get(selectPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_district, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem) holder).tv_name.setText(normList.get(position).getName());
            if (showType != 2) {
                ((ViewHolderItem) holder).tv_address.setVisibility(View.GONE);
            }
            ((ViewHolderItem) holder).checkbox_cursor.setOnCheckedChangeListener(null);
            if (selectPosition == position) {
                ((ViewHolderItem) holder).checkbox_cursor.setChecked(true);
            } else {
                ((ViewHolderItem) holder).checkbox_cursor.setChecked(false);
            }
            ((ViewHolderItem) holder).linear_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured bind position is compared with the stored choice; a full rebind
                    // is needed because the previously checked row must be unchecked too.
                    if (selectPosition != position) {
                        selectPosition = position;
                        AddressListAdapter.this.notifyDataSetChanged();
                    }
                    if (showType < 2) {
                        if (AddressListAdapter.this.onRecyclerViewItemClickListener != null) {
                            AddressListAdapter.this.onRecyclerViewItemClickListener.onItemClick(showType, normList.get(position));
                        }
                    }
                }
            });
        } else {
            ViewHelper.clear(holder.itemView);
        }
    }

    /**
     * Offers showType to the event bus on the main thread under the "selectGarden" tag, the tag
     * SelectNormActivity.onItemClick subscribes to.
     */
    @Produce(tags = {
            @Tag("selectGarden")
    }, thread = EventThread.MAIN_THREAD)
    private int notifyUI() {
        return this.showType;
    }

    @Override
    public int getItemCount() {
        // A list left null by the no-argument constructor counts as empty.
        return normList == null ? 0 : normList.size();
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_address;
        private CheckBox checkbox_cursor;
        private LinearLayout linear_content;

        public ViewHolderItem(View itemView) {
            super(itemView);
            linear_content = (LinearLayout) itemView.findViewById(R.id.linear_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            checkbox_cursor = (CheckBox) itemView.findViewById(R.id.checkbox_cursor);
        }
    }

    /**
     * Returns a view to its resting look: full opacity, no vertical offset, unit scale about its
     * vertical centre, and no animation interpolator.
     */
    static class ViewHelper {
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
