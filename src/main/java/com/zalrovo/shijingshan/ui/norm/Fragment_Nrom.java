/*
 * Shows one level of the Norm hierarchy: the list that DataController returns for the normId
 * argument, in a vertical list with refresh disabled. Row clicks go straight to the hosting
 * SelectNormActivity, which decides whether to open the next level or finish with the choice.
 */
package com.zalrovo.shijingshan.ui.norm;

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
import com.zalrovo.shijingshan.entity.Norm;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class Fragment_Nrom extends BaseFragment {

    Logger logger = Logger.getLogger(Fragment_Nrom.class);

    Activity activity;

    View mView;

    FrameLayout frame_recycler_content;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    AddressListAdapter adapter;

    /**
     * Parent whose children are listed; stays null when the fragment was created without
     * arguments, as the first level is.
     */
    String normId = null;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;

        // Arguments are read here so normId is known when onCreateView loads the list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            normId = bundle.getString("normId");
        }

        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused when the view is created again.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_address, null);
        }

        frame_recycler_content = (FrameLayout) mView.findViewById(R.id.content);
        swipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_vertical_recycler, null);
        // The swipe container only wraps the list; pull-to-refresh is turned off.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recycler_meetinglist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        frame_recycler_content.addView(swipeRefreshLayout);

        // 加载数据
        initData(normId);

        return mView;
    }

    private void initData(String normId) {
        List<Norm> norm = DataController.getInstance().getNormListById(normId);
        bindDataToView(norm);
    }

    private void bindDataToView(List<Norm> data) {
        // Later calls reuse the adapter; setNormList also clears the previous check mark.
        if (adapter != null) {
            adapter.setNormList(data);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AddressListAdapter(data);
            // The cast requires the host activity to be SelectNormActivity; the listener passes
            // the adapter's show type and the clicked Norm through unchanged.
            adapter.setOnRecyclerViewItemClickListener(new AddressListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(int type, Norm norm) {
                    ((SelectNormActivity)getActivity()).onItemClick(type, norm);
                }
            });
            // Replaces the manager set in onCreateView with a default one, which is also vertical.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(this.adapter);
        }
    }
}
