/*
 * Lists the Norm entries under one parent id, read from DataController using the "normId"
 * argument, which is null on the first page. onAttach reads the argument; onCreateView builds a
 * RecyclerView inside a SwipeRefreshLayout with refresh turned off, adds it to the page's content
 * frame, and then loads and binds the list. Row taps are passed on to the hosting
 * SelectNormActivity, which decides whether to open another page or return a result.
 */
package com.zalrovo.wenmingcc.ui.norm;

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
import com.zalrovo.wenmingcc.entity.Norm;
import com.telsatix.lib.utils.Logger;

import java.util.List;

/**
 * 指标列表
 */
public class Fragment_Nrom extends BaseFragment {
    Logger logger = Logger.getLogger(Fragment_Nrom.class);
    Activity activity;
    View mView;
    FrameLayout frame_recycler_content;
    SwipeRefreshLayout swipeRefreshLayout;
    AddressListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Stays null when no arguments were given, which is the case for the first page, and is passed
     * as-is to getNormListById.
     */
    String normId = null;
    @Override
    public void onAttach(Activity activity) {
        // SelectNormActivity sets the arguments before adding the fragment, so they are already
        // present here.
        this.activity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            normId = bundle.getString("normId");
        }


        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated page is kept in mView and reused if the view is created again.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_address, null);
        }

        frame_recycler_content = (FrameLayout) mView.findViewById(R.id.content);
        swipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_vertical_recycler, null);
        // Pull-to-refresh is turned off; the list comes from local data and is loaded once per
        // onCreateView.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recycler_meetinglist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        frame_recycler_content.addView(swipeRefreshLayout);

        // Must run after recyclerView is set, because bindDataToView attaches the adapter to it.
        initData(normId);
        return mView;
    }



    private void initData(String normId){
        List<Norm> norm = DataController.getInstance().getNormListById(normId);
        bindDataToView(norm);
    }

    private void bindDataToView(List<Norm> data){
        if (adapter != null) {
            // Replacing the list also clears the adapter's selection; the notify call that follows
            // redraws every row.
            adapter.setNormList(data);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AddressListAdapter(data);
            adapter.setOnRecyclerViewItemClickListener(new AddressListAdapter.OnRecyclerViewItemClickListener() {
                @Override public void onItemClick(int type, Norm norm) {
                    ((SelectNormActivity)getActivity()).onItemClick(type , norm);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }
}
