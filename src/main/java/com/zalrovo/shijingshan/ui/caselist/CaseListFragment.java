/*
 * Lists the cases of one task, identified by the "taskId" argument, in a RecyclerView inside a
 * pull-to-refresh layout. The list is requested every time the fragment resumes and again on each
 * pull, and both the success and the error callback stop the refresh spinner. The first successful
 * response creates the adapter; later ones replace its data. Tapping a row opens CaseActivity in
 * show-only mode with that row's case URL.
 */
package com.zalrovo.shijingshan.ui.caselist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.common.utils.ToastUtils;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.entity.response.CaseListRsp;
import com.zalrovo.shijingshan.ui.casedetail.CaseActivity;
import com.zalrovo.shijingshan.ui.caselist.adapter.CaseListAdapter;
import com.telsatix.lib.utils.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    CaseListAdapter caseListAdapter;
    View mView;
    int taskId;

    Logger logger = Logger.getLogger(CaseListFragment.class);
    TextView tv_title;
    ImageView iv_avator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; taskId is read once here and used
        // by every later request.
        taskId = getArguments().getInt("taskId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across calls so the list and its adapter survive the
        // fragment's view being recreated.
        if(mView==null){
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_caselist, null);
            recyclerView=(RecyclerView)mView.findViewById(R.id.recyclerview);
            swipeRefreshLayout=(SwipeRefreshLayout)mView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // A cached view may still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }


    @Override
    public void onResume() {
        // Reloading on every resume means the list reflects edits made in CaseActivity or
        // CaseEditActivity when the user comes back.
        initData();
        super.onResume();
    }

    private void initData() {
        requestCaseList();
    }

    private void requestCaseList() {
        Observable<CaseListRsp> observable = HttpRequest.getInstance().getCaseListByTaskId(taskId);
        ObservableDecorator.decorate(observable)
                .subscribe(new Subscriber<CaseListRsp>() {
                    @Override
                    public void onCompleted() {
                        logger.e("完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        logger.e("异常"+e.getMessage());
                        ToastUtils.showToast(getContext(),"获取案件列表失败");
                    }

                    @Override
                    public void onNext(CaseListRsp rsp) {
                        // The spinner is stopped before the code check, so it also stops when the
                        // server reports an error.
                        swipeRefreshLayout.setRefreshing(false);
                        if(rsp.getCode() == 200){
                            //code = 200 成功
                            bindDataToView(rsp.getData());
                        }else {
                            //code != 200 错误
                            ToastUtils.showToast(getContext(),"["+rsp.getCode()+"]:"+rsp.getMsg());
                        }
                    }
                });
    }

    private void bindDataToView(List<Case> data){
        // The listener is built on every call but is only attached when the adapter is first
        // created; later calls reuse the original listener.
        CaseListAdapter.OnRecyclerViewItemClickListener listener = new CaseListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(String url) {
                Intent intent = new Intent();
                intent.putExtra("caseUrl",url);
                intent.putExtra("showType",CaseActivity.TYPE_ONLY_SHOW);
                intent.setClass(getActivity(), CaseActivity.class);
                startActivity(intent);
            }
        };
        if(caseListAdapter==null){
            caseListAdapter = new CaseListAdapter(data);
            caseListAdapter.setOnRecyclerViewItemClickListener(listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(caseListAdapter);

        }else{
            // Later responses replace the adapter's data and redraw every row, keeping the same
            // adapter and layout manager.
            caseListAdapter.setData(data);
            caseListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        requestCaseList();
    }
}
