/*
 * One level of the address picker. It lists, in a RecyclerView, whatever DataController returns
 * for the "addressId" argument. The id is read in onAttach, before onCreateView loads the data.
 * The view is inflated once and kept in mView across view recreations. Item clicks go straight to
 * the host's SelectAddressActivity.onItemClick, so this fragment must be hosted by that activity.
 */
package com.zalrovo.shijingshan.ui.address;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.Address;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class Fragment_Address extends BaseFragment {

    Logger logger = Logger.getLogger(Fragment_Address.class);
    View mView;

    FrameLayout frame_recycler_content;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    Activity activity;
    AddressListAdapter adapter;

    /**
     * Stays null for a fragment created without arguments, and that null is what gets passed to
     * getAddressListById.
     */
    String addressId = null;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        Bundle bundle;
        if((bundle = getArguments()) != null){
            addressId = bundle.getString("addressId");
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_select_address, null);
        }

        frame_recycler_content = (FrameLayout) mView.findViewById(R.id.content);

        swipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_vertical_recycler, null);
        // Pull-to-refresh is turned off, so the swipe gesture does nothing here.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recycler_meetinglist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        frame_recycler_content.addView(swipeRefreshLayout);
        // The list is loaded again each time the view is created.
        initData(addressId);
        return mView;
    }

    private void initData(String addressId) {
        bindDataToView(DataController.getInstance().getAddressListById(addressId));
    }

    private void bindDataToView(List<Address> data) {
        // The first call builds the adapter and attaches it. Later calls only swap in the new
        // list, which also resets its selection, and redraw.
        if(adapter != null) {
            adapter.setAddressList(data);
            adapter.notifyDataSetChanged();
        }else {
            adapter = new AddressListAdapter(data);
            // Clicks are forwarded to the host by a cast; a host of any other type would make it
            // throw ClassCastException.
            adapter.setOnRecyclerViewItemClickListener(new AddressListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(int type, Address address) {
                    ((SelectAddressActivity) getActivity()).onItemClick(type,address);
                }
            });

            // This replaces the vertical LinearLayoutManager set in onCreateView with a default
            // one, which is also vertical.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }
}
