/*
 * Shows one level of addresses. It reads an optional "addressId" argument, asks DataController for
 * the matching list and binds it to an AddressListAdapter in a vertical RecyclerView. Item taps go
 * straight to the host SelectAddressActivity, which decides whether to open a deeper level or
 * finish.
 */
package com.zalrovo.wenmingcc.ui.address;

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

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.Address;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class Fragment_Address extends BaseFragment {

    Logger logger = Logger.getLogger(Fragment_Address.class);

    View mView;

    Activity activity;
    FrameLayout frame_recycler_content;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    AddressListAdapter adapter;
    String addressId = null;


    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // The level's parent id comes from the arguments; without arguments, addressId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            addressId = bundle.getString("addressId");
        }

        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and kept, so a fragment that is detached and attached
        // again returns the same view.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_address, null);
        }

        frame_recycler_content = (FrameLayout) mView.findViewById(R.id.content);
        swipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_vertical_recycler, null);
        // Pull-to-refresh is switched off, and the layout serves only as the list's container.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recycler_meetinglist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        frame_recycler_content.addView(swipeRefreshLayout);
        initData(addressId);

        return mView;
    }

    private void initData(String addressId) {
        // The list is fetched by a direct call and bound at once, with null passed when no parent
        // id was given.
        bindDataToView(DataController.getInstance().getAddressListById(addressId));
    }


    private void bindDataToView(List<Address> data) {

        // An existing adapter is given the new list, which also clears its selection, and is then
        // redrawn.
        if(adapter != null){
            adapter.setAddressList(data);
            adapter.notifyDataSetChanged();
        }else{
            adapter = new AddressListAdapter(data);
            adapter.setOnRecyclerViewItemClickListener(new AddressListAdapter.OnRecyclerViewItemClickListener() {
                // The cast needs the host to be SelectAddressActivity; any other host throws
                // ClassCastException on the first tap.
                @Override
                public void onItemClick(int type, Address address) {
                    ((SelectAddressActivity)(getActivity())).onItemClick(type,address);
                }
            });
            // Replaces the layout manager set in onCreateView with another vertical one before the
            // adapter is attached.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }


    }



}
