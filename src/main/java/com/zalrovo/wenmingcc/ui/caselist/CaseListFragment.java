/*
 * Lists the cases of one task and opens a case's detail screen when a row is tapped. The task id
 * comes from the fragment arguments in onCreate, and onCreateView inflates the root view once and
 * reuses it. Every onResume and every pull-to-refresh sends the same list request. A code 200
 * response is bound to the RecyclerView, which creates the adapter on first use and replaces its
 * data after that.
 */
package com.zalrovo.wenmingcc.ui.caselist;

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

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.utils.ToastUtils;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.zalrovo.wenmingcc.entity.response.CaseListRsp;
import com.zalrovo.wenmingcc.ui.casedetail.CaseActivity;
import com.zalrovo.wenmingcc.ui.caselist.adapter.CaseListAdapter;
import com.telsatix.lib.utils.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    Logger logger = Logger.getLogger(CaseListFragment.class);
    TextView tv_title;
    ImageView iv_avator;
    View mView;
    protected RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    CaseListAdapter caseListAdapter;

    TextView tv_no_task;
    int taskId;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present, because the id is read from it without a check.
        taskId = getArguments().getInt("taskId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root view and its children are built only on the first call; later calls return the
        // cached view.
        if(mView == null){
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_caselist,null);
            recyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview);
            swipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            tv_no_task = (TextView)mView.findViewById(R.id.tv_no_task);
        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，
        //要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        // The list is fetched again each time the fragment resumes, including on return from the
        // detail screen.
        initData();
        super.onResume();
    }

    private void initData(){
        requestCaseList();
    }

    private void requestCaseList(){
        Observable<CaseListRsp> observable =
                HttpRequest.getInstance().getCaseListByTaskId(taskId);
        // The subscription is not kept. Both callbacks stop the refresh spinner, whether the call
        // succeeded or failed.
        ObservableDecorator.decorate(observable).subscribe(new Subscriber<CaseListRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                logger.e("异常" + e.getMessage());
                ToastUtils.showToast(getContext(), "获取问题列表失败");
            }

            @Override
            public void onNext(CaseListRsp rsp) {
                swipeRefreshLayout.setRefreshing(false);
                if(rsp.getCode() == 200){
                    bindDataToView(rsp.getData());
                }else{
                    ToastUtils.showToast(getContext(), "[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        });
    }

    private void bindDataToView(List<Case> data){
        // A null or empty list shows the no-task text, but the data is still handed to the
        // adapter.
        if(data == null || data.size() == 0){
            tv_no_task.setVisibility(View.VISIBLE);
        }else{
            tv_no_task.setVisibility(View.GONE);
        }

        // A new listener is built on every bind but attached only when the adapter is first
        // created; later binds keep the first listener.
        CaseListAdapter.OnRecyclerViewItemClickListener listener = new CaseListAdapter.OnRecyclerViewItemClickListener(){
            @Override
            public void onItemClick(String caseUrl) {
                Intent intent = new Intent();
                intent.putExtra("caseUrl",caseUrl);
                intent.putExtra("showType",CaseActivity.TYPE_ONLY_SHOW);
                intent.setClass(getActivity(), CaseActivity.class);
                startActivity(intent);
            }
        };
        // The first bind sets the layout manager and the adapter; later binds swap in the new list
        // and redraw all rows.
        if(caseListAdapter == null){
            caseListAdapter = new CaseListAdapter(data);
            caseListAdapter.setOnRecyclerViewItemClickListener(listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(caseListAdapter);
        } else {
            caseListAdapter.setData(data);
            caseListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the request, and the spinner is cleared in the response
        // callbacks.
        requestCaseList();
    }
}
