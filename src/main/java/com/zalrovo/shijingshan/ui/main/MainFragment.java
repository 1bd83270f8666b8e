/*
 * Builds the task list screen in the activity's content container. onCreateView inflates the view
 * once and reuses it, then calls initData, which either requests tasks at once or re-posts itself
 * on the Handler while the base data syncs run. requestTaskList keeps its subscription in a
 * CompositeSubscription and passes results to bindDataToView, which creates the adapter once and
 * afterwards only swaps its data. A successful load replaces the locally cached tasks, and an
 * error while offline falls back to that cache. A pull-to-refresh calls requestTaskList directly,
 * and onDestroyView stops pending polls and requests.
 */
package com.zalrovo.shijingshan.ui.main;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.common.utils.ToastUtils;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.TaskInfo;
import com.zalrovo.shijingshan.entity.response.TaskListRsp;
import com.zalrovo.shijingshan.ui.task.TaskActivity;
import com.zalrovo.shijingshan.ui.task.adapter.TaskListAdapter;
import com.telsatix.lib.utils.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the task list. Tasks are requested only once both the norm and address update flags are
 * clear, or once one of those syncs has failed.
 */
public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    Logger logger = Logger.getLogger(MainActivity.class);
    View mView;
    ImageView iv_avator;
    TextView tv_title;
    protected RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment,
     * here the main thread in MainActivity, and posted runnables touch views on that thread.
     */
    Handler handler = new Handler();
    CompositeSubscription subscriptions = new CompositeSubscription();
    TaskListAdapter taskAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the same view, keeping recyclerView and the adapter already set on it.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
            initTitle(mView);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
            swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // A view can have only one parent, so the reused view is detached from its old container
        // before being returned; adding it again without this throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        // Runs on every view creation, so each new view either loads tasks again or resumes
        // polling.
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

    private void initTitle(View mView) {
        iv_avator = (ImageView) mView.findViewById(R.id.iv_avator);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);

        tv_title.setText("任务列表");
        iv_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleMenu();
            }
        });
    }

    /**
     * Polls every 2000 ms with the spinner showing until both sync flags are clear or MainActivity
     * reports a failed sync, which leaves its flag set.
     */
    private void initData() {
        // && binds tighter than ||, so this reads syncFailed || (norm clear && address clear).
        // Example: norm clear, address still set and no failure gives false, so the poll
        // continues.
        if (((MainActivity) getActivity()).syncFailed || !DataController.getInstance().getNeedUpdateNorm() && !DataController.getInstance().getNeedUpdateAddress()) {
            logger.e("不需要更新，开始干活");
            requestTaskList();
        } else {
            // 等待基础数据同步完成后再请求任务列表
            swipeRefreshLayout.setRefreshing(true);
            logger.e("需要更新");
            // Each round posts a single new runnable; onDestroyView removes any that are still
            // pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 2000);
        }
    }

    private void requestTaskList() {
        Observable<TaskListRsp> observable = HttpRequest.getInstance().getTaskList();
        // Adding the subscription lets subscriptions.clear() in onDestroyView unsubscribe it, so
        // its callbacks do not run after the view is gone.
        subscriptions.add(ObservableDecorator.decorate(observable).subscribe(new Subscriber<TaskListRsp>() {

            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                logger.e("异常" + e.getMessage());
                // The cache is used only when the network is unavailable. A null cache gets only a
                // toast, and any other network error leaves the current list unchanged.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    List<TaskInfo> taskInfoList = DataController.getInstance().getUserTaskList();
                    if (taskInfoList == null) {
                        ToastUtils.showToast(getContext(), "网络不可用,本地无缓存任务");
                    } else {
                        ToastUtils.showToast(getContext(), "网络不可用,读取本地缓存任务");
                        bindDataToView(taskInfoList);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "获取任务列表异常,请稍后重试");
                }
            }

            @Override
            public void onNext(TaskListRsp rsp) {
                swipeRefreshLayout.setRefreshing(false);
                // The list is shown first, then the cache is cleared and refilled with the same
                // data, so the cache holds the latest successful result.
                if (rsp.getCode() == 200) {
                    bindDataToView(rsp.getData());
                    DataController.getInstance().deleteCurrentUserTasks();
                    DataController.getInstance().updateUserTask(rsp.getData());
                } else {
                    ToastUtils.showToast(getContext(), "[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        }));
    }

    private void bindDataToView(List<TaskInfo> taskInfoList) {
        TaskListAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = new TaskListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int taskId) {
                Intent intent = new Intent();
                // The clicked task's id reaches TaskActivity as an int extra under the key
                // "taskId".
                intent.putExtra("taskId", taskId);
                intent.setClass(getActivity(), TaskActivity.class);
                startActivity(intent);
            }
        };
        // The click listener is built on every call but attached only when the adapter is first
        // created; later calls reuse the first listener.
        if (taskAdapter == null) {
            taskAdapter = new TaskListAdapter(taskInfoList);
            taskAdapter.setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(taskAdapter);

        } else {
            taskAdapter.setData(taskInfoList);
            taskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Skips initData's wait on the sync flags, so a refresh requests tasks even while a sync
        // is still running.
        requestTaskList();
    }

}
