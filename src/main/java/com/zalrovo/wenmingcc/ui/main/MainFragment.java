/*
 * Shows the user's task list with pull-to-refresh, under a title bar whose avatar toggles
 * MainActivity's drawer. Each onCreateView calls initData, which decides whether to call
 * requestTaskList now or to poll again later. A successful response is drawn by bindDataToView and
 * replaces the locally stored tasks. When a request fails while offline, the stored tasks are
 * drawn instead. The root view is inflated once and reused when the view is recreated.
 */
package com.zalrovo.wenmingcc.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.NetworkUtil;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.utils.ToastUtils;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.TaskInfo;
import com.zalrovo.wenmingcc.entity.response.TaskListRsp;
import com.zalrovo.wenmingcc.ui.task.TaskActivity;
import com.zalrovo.wenmingcc.ui.task.adapter.TaskListAdapter;
import com.telsatix.lib.utils.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the task list. It waits for MainActivity's address and norm syncs to finish or fail, and
 * falls back to cached tasks when offline.
 */
public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    View mView;
    ImageView iv_avator;
    TextView tv_title;
    Logger logger = Logger.getLogger(MainActivity.class);
    /**
     * Carries only the delayed initData polling, whose callbacks onDestroyView removes.
     */
    Handler handler = new Handler();
    /**
     * Collects the task requests so onDestroyView can unsubscribe them. Because clear() is used,
     * the set stays usable for the next onCreateView.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    /*******************************  中间内容 start  ********************************************/

    protected RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_no_task;

    TaskListAdapter taskAdapter;
    /*******************************  中间内容 end  ********************************************/


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mView outlives onDestroyView, so the views and listeners are bound only on the first
        // call; later calls reuse them.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);

            initTitle(mView);

            /** 中间内容 */
            recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
            swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            tv_no_task = (TextView) mView.findViewById(R.id.tv_no_task);


        }

        //// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        // 初始化中间数据
        initData();

        return mView;

    }

    @Override
    public void onDestroyView() {
        // The polling posted by initData and the task requests stop with the view; onCreateView
        // starts them again.
        handler.removeCallbacksAndMessages(null);
        subscriptions.clear();
        super.onDestroyView();
    }


    private void initTitle(View view) {

        iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        tv_title.setText("文明城区测评任务");


        // 头像点击
        iv_avator.setOnClickListener(new View.OnClickListener() {
            // The cast requires the host activity to be MainActivity; initData makes the same
            // cast.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleMenu();
            }
        });

    }


    /**
     * 初始化中间内容数据
     */
    private void initData() {

        // Tasks are requested only after both sync flags have been cleared by MainActivity's
        // background saves, or once one of those syncs has failed.
        if (((MainActivity) getActivity()).syncFailed || !DataController.getInstance().getNeedUpdateNorm() && !DataController.getInstance().getNeedUpdateAddress()) {

            // Since && binds tighter than ||, this branch runs when syncFailed is set or both
            // flags are clear. For example, if the address flag is cleared but the norm flag is
            // still set and nothing has failed, the else branch polls again.
            logger.e("不需要更新，开始干活");
            requestTaskList();
        } else {

            // The spinner stays on across polls and is turned off only by the callbacks in
            // requestTaskList.
            swipeRefreshLayout.setRefreshing(true);
            logger.e("需要更新");

            // Re-checks every 2000 ms with the refresh spinner showing, for as long as either flag
            // stays set and no sync has failed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    initData();

                }
            }, 2000);

        }

    }

    /**
     * 请求任务列表
     */
    private void requestTaskList() {

        // Called from initData and from pull-to-refresh. Each call adds a new subscription, so
        // overlapping refreshes run side by side.
        Observable<TaskListRsp> observable = HttpRequest.getInstance().getTaskList();

        subscriptions.add(ObservableDecorator.decorate(observable).subscribe(new Subscriber<TaskListRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");

            }

            @Override
            public void onError(Throwable e) {
                // The spinner is stopped first, so it ends on every error path.
                swipeRefreshLayout.setRefreshing(false);
                logger.e("异常" + e.getMessage());

                // The stored tasks are used only when the device reports no network. A null list
                // shows the no-cache toast, while an empty list is still bound and shows the
                // no-task label.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    List<TaskInfo> list = DataController.getInstance().getUserTaskList();

                    if (list == null) {
                        ToastUtils.showToast(getContext(), "网络不可用,本地无缓存任务");
                    } else {
                        ToastUtils.showToast(getContext(), "网络不可用,读取本地缓存任务");
                        bindDataToView(list);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "获取任务列表异常,请稍后重试");
                }


            }

            @Override
            public void onNext(final TaskListRsp rsp) {

                swipeRefreshLayout.setRefreshing(false);

                // The screen is updated first. Then deleteCurrentUserTasks and updateUserTask
                // store this same list, so a later offline fallback shows this response.
                if (rsp.getCode() == 200) {

                    bindDataToView(rsp.getData());

                    DataController.getInstance().deleteCurrentUserTasks();

                    DataController.getInstance().updateUserTask(rsp.getData());

                } else {
                    // A non-200 code leaves the list already on screen unchanged.
                    ToastUtils.showToast(getContext(), "[" + rsp.getCode() + "]:" + rsp.getMsg());

                }
            }
        }));
    }

    /**
     * 把任务列表数据填充到界面
     */
    private void bindDataToView(List<TaskInfo> data) {
        // An empty or null list only shows the label; the adapter is still handed the same data
        // below.
        if (data == null || data.size() == 0) {
            tv_no_task.setVisibility(View.VISIBLE);
        } else {
            tv_no_task.setVisibility(View.GONE);
        }

        // A listener is built on every call, but it is attached only when the adapter is first
        // created, so later binds keep the first listener.
        TaskListAdapter.OnRecyclerViewItemClickListener listener = new TaskListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int taskId) {
                Intent intent = new Intent();
                // TaskActivity receives the id as an int extra under the key "taskId".
                intent.putExtra("taskId", taskId);
                intent.setClass(getActivity(), TaskActivity.class);
                startActivity(intent);

            }

        };

        // The first bind creates the adapter and the layout manager. Later binds swap in the new
        // data and redraw the whole list.
        if (taskAdapter == null) {
            taskAdapter = new TaskListAdapter(data);
            taskAdapter.setOnRecyclerViewItemClickListener(listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(taskAdapter);

        } else {
            taskAdapter.setData(data);
            taskAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

        // A pull calls requestTaskList directly, skipping initData's check, so it can request
        // tasks while the syncs are still running.
        requestTaskList();

    }
}
