/*
 * Shows a list of Norm rows, each with a name and a checkbox, and keeps at most one row selected
 * by its position. Tapping a row stores that position, rebinds every row so only that row's
 * checkbox is checked, and, while showType is below 2, passes showType and the tapped Norm to the
 * registered listener. setNormList swaps in new data and clears both the selection and showType;
 * the caller must then call notifyDataSetChanged itself. getSelectedAddress reads the chosen Norm
 * back from the current list.
 */
package com.zalrovo.wenmingcc.ui.norm;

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
import com.zalrovo.wenmingcc.entity.Norm;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Logger logger = Logger.getLogger(AddressListAdapter.class);
    private List<Norm> normList;
    /**
     * -1 means no row is chosen: it matches no bound position, so every checkbox is unchecked, and
     * getSelectedAddress returns null.
     */
    private int selectPosition = -1;
    /**
     * Controls two things in binding: the address line is hidden unless this is 2, and the click
     * listener is called only while it is below 2.
     */
    private int showType = 0;
    public AddressListAdapter(){

    }

    public AddressListAdapter(List<Norm> normList) {
        this.normList = normList;
    }
    /**
     * May stay null; taps then still change the selection and redraw, but nothing is told.
     */
    OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int type, Norm norm);
    }

    /**
     * The old position could point at a different row, or past the end, of the new list, so the
     * selection is cleared with it.
     */
    public void setNormList(List<Norm> list){
        showType = 0;
        selectPosition = -1;
        this.normList = list;
    }

    /**
     * Valid only while selectPosition lies inside the current list; it is set from bound positions
     * and reset whenever the list is replaced.
     */
    public Norm getSelectedAddress(){
        return selectPosition<0?null:normList.get(selectPosition);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout; attachToRoot is false because RecyclerView
        // adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_district, parent, false);
        return new ViewHolderItem(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem) holder).tv_name.setText(normList.get(position).getName());
            // Nothing here sets the address back to VISIBLE, so a row hidden once stays hidden
            // when its holder is reused.
            if (showType != 2)
                ((ViewHolderItem) holder).tv_address.setVisibility(View.GONE);
            ((ViewHolderItem) holder).checkbox_cursor.setOnCheckedChangeListener(null);
            if (selectPosition == position)
                ((ViewHolderItem) holder).checkbox_cursor.setChecked(true);
            else
                ((ViewHolderItem) holder).checkbox_cursor.setChecked(false);

            ((ViewHolderItem) holder).linear_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound. Example: row 2 is checked and row 5
                    // is tapped; selectPosition becomes 5, every row is rebound, row 2 unchecks
                    // and row 5 checks. Tapping row 5 again skips the redraw but still reaches the
                    // listener below.
                    if (selectPosition != position) {
                        selectPosition = position;
                        notifyDataSetChanged();
                    }
                    if (showType < 2)
                        if (onRecyclerViewItemClickListener != null) {
                            onRecyclerViewItemClickListener.onItemClick(showType, normList.get(position));
                        }
                }
            });
        } else {
            // Puts alpha, translation and scale back to their resting values on a holder of any
            // other type.
            ViewHelper.clear(holder.itemView);
        }

    }

    /**
     * The RxBus producer for the "selectGarden" tag, run on the main thread; it hands out the
     * current showType.
     */
    @Produce(tags = {@Tag("selectGarden")}, thread = EventThread.MAIN_THREAD)
    private int notifyUI() {
        return showType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the no-argument constructor can be used before any data
        // is set.
        return normList == null ? 0 : normList.size();
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_address;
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

    static class ViewHelper {
        public static void clear(View v) {
            ViewCompat.setAlpha(v, 1);
            ViewCompat.setTranslationY(v, 0);
            // Uses the measured height, which is 0 before the view is first measured, putting the
            // pivot at the top edge.
            v.setPivotY(v.getMeasuredHeight() / 2);
            ViewCompat.setScaleX(v, 1);
            ViewCompat.setScaleY(v, 1);

            ViewCompat.animate(v).setInterpolator(null);
        }
    }
}
