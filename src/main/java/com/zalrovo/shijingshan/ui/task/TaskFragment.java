/*
 * Shows the details of one task and starts the image-taking flow for it. The task id comes from
 * fragment arguments. Each time the view is created, initData requests the task from the server
 * and bindDataToView fills the text fields, and onDestroyView cancels that request. If the request
 * fails while the network is down, a task cached in the local database is shown instead. The
 * submit button opens the image screen for the address last used with this task, or first asks for
 * an address through SelectAddressActivity and remembers the choice.
 */
package com.zalrovo.shijingshan.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.NetworkUtil;
import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.shijingshan.common.utils.ToastUtils;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.TaskInfo;
import com.zalrovo.shijingshan.entity.response.TaskInfoRsp;
import com.zalrovo.shijingshan.entity.response.UserInfo;
import com.zalrovo.shijingshan.ui.address.SelectAddressActivity;
import com.zalrovo.shijingshan.ui.image.ImageActivity;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class TaskFragment extends BaseFragment implements View.OnClickListener {
    Logger logger = Logger.getLogger(TaskFragment.class);
    View mView;
    TextView tv_creater, tv_createtime, tv_checker,
            tv_frequency, tv_stoptime, tv_status, tv_describe;
    Button btn_submit;
    int taskId;
    Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the taskId argument that TaskActivity's pager adapter puts in before handing out
        // this fragment.
        taskId = getArguments().getInt("taskId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its widgets are kept across view recreations, so they are looked
        // up and wired only once.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task, null);
            tv_creater = (TextView) mView.findViewById(R.id.tv_creater);
            tv_createtime = (TextView) mView.findViewById(R.id.tv_createtime);
            tv_checker = (TextView) mView.findViewById(R.id.tv_checker);
            tv_frequency = (TextView) mView.findViewById(R.id.tv_frequency);
            tv_stoptime = (TextView) mView.findViewById(R.id.tv_stoptime);
            tv_status = (TextView) mView.findViewById(R.id.tv_status);
            tv_describe = (TextView) mView.findViewById(R.id.tv_describe);
            btn_submit = (Button) mView.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);
        }
        // A kept view may still be attached to the container from its previous creation. It is
        // detached first because a view can have only one parent.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        initData(taskId);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // The request made for this view is dropped with it; onCreateView requests again.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    private void initData(int taskId) {
        Observable<TaskInfoRsp> observable = HttpRequest.getInstance().getTaskById(taskId);

        subscription = ObservableDecorator.decorate(observable).subscribe(new Subscriber<TaskInfoRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable throwable) {
                logger.e("异常" + throwable.getMessage());
                ToastUtils.showToast(getContext(),"获取任务详情失败");
                // The failure toast comes first. When no network is available, the locally stored
                // task with the same id is shown; otherwise a retry message follows.
                if(!NetworkUtil.isNetworkAvailable(getContext())){
                    TaskInfo taskInfo = DataController.getInstance().getTaskByTaskId(taskId);
                    if(taskInfo == null){
                        ToastUtils.showToast(getContext(),"网络不可用,本地无缓存任务");
                    }else{
                        ToastUtils.showToast(getContext(),"网络不可用,读取本地缓存任务");
                        bindDataToView(taskInfo);
                    }
                }else{
                    ToastUtils.showToast(getContext(),"获取任务详情异常,请稍后重试");
                }
            }

            @Override
            public void onNext(TaskInfoRsp taskInfoRsp) {
                // Only code 200 binds the data. Any other code is shown as "[code]:msg", e.g.
                // "[500]:" followed by the server message.
                if (taskInfoRsp.getCode() == 200) {
                    bindDataToView(taskInfoRsp.getData());
                } else {
                    ToastUtils.showToast(getContext(), "[" + taskInfoRsp.getCode() + "]:" + taskInfoRsp.getMsg());
                }
            }
        });
    }

    private void bindDataToView(TaskInfo data) {
        // Null data leaves all fields unchanged.
        if(data == null){
            return;
        }
        tv_creater.setText(data.getCreator().getName());
        tv_createtime.setText(getBeijingDate(data.getCreated_at()));
        // Only the date part of the deadline is shown, since the "yyyy-MM-dd HH:mm:ss" text splits
        // on its space into two pieces. If formatting failed, the empty string splits into one
        // piece and the deadline field keeps its old text.
        String[] dateAndTime = getBeijingDate(data.getDeadline()).split(" ");
        if (dateAndTime != null && dateAndTime.length == 2) {
            tv_stoptime.setText(dateAndTime[0]);
        }

        // Inspector names are joined with commas and the trailing comma is removed, so A and B
        // give "A,B," and then "A,B". With no inspectors the field keeps its old text.
        if (data.getInspectors() != null && data.getInspectors().size() > 0) {
            StringBuffer checks = new StringBuffer();
            for (UserInfo user : data.getInspectors()) {
                checks.append(user.getName() + ",");
            }
            checks.deleteCharAt(checks.length() - 1);
            tv_checker.setText(checks.toString());
        }
        tv_frequency.setText(data.getFrequency());
        // The status value is mapped to display text by NameConfig.getTaskStatus.
        String status = NameConfig.getTaskStatus(data.getStatus());
        tv_status.setText(status);
        tv_describe.setText(data.getDescribe());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                String lastAddressId = DataController.getInstance().getLastAddressId4TaskId(taskId);
                // If no address is remembered for this task, the user must pick one first; request
                // code 9 brings the answer back to onActivityResult.
                if(TextUtils.isEmpty(lastAddressId)){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SelectAddressActivity.class);
                    startActivityForResult(intent,9);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImageActivity.class);
                    intent.putExtra("addressId",lastAddressId);
                    intent.putExtra("taskId",taskId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the address picker (request 9) is handled. The chosen id
        // is stored for this task so the next submit skips the picker, and the image screen opens
        // only when an id came back.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            String addressId = data.getStringExtra("addressId");
            DataController.getInstance().saveLastAddressId4TaskId(addressId,taskId);
            if (addressId != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageActivity.class);
                intent.putExtra("addressId", addressId);
                intent.putExtra("taskId", taskId);
                startActivity(intent);
            }
        }
    }


    /**
     * Formats the time with the "yyyy-MM-dd HH:mm:ss" pattern through TimeUtil. On ParseException
     * it returns the empty string, which bindDataToView relies on when splitting the deadline.
     */
    private String getBeijingDate(long time) {
        String result = "";
        try {
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
