/*
 * Shows one task's details, fetched by the id in the fragment arguments each time the view is
 * built. The request goes through HttpRequest and ObservableDecorator. A 200 response fills the
 * text views and any other code shows a toast. A failure with no network falls back to the task
 * stored by DataController. The Subscription is dropped in onDestroyView. The submit button opens
 * ImageActivity for the task's remembered address, or first opens SelectAddressActivity and stores
 * the address chosen there.
 */
package com.zalrovo.wenmingcc.ui.task;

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
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.wenmingcc.common.utils.ToastUtils;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.TaskInfo;
import com.zalrovo.wenmingcc.entity.response.TaskInfoRsp;
import com.zalrovo.wenmingcc.entity.response.UserInfo;
import com.zalrovo.wenmingcc.ui.address.SelectAddressActivity;
import com.zalrovo.wenmingcc.ui.image.ImageActivity;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class TaskFragment extends BaseFragment implements View.OnClickListener {
    Logger logger=Logger.getLogger(TaskFragment.class);
    View mView;

    int taskId;
    TextView tv_creater;
    TextView tv_createtime;
    TextView tv_checker;
    TextView tv_frequency;
    TextView tv_stoptime;
    TextView tv_status;
    TextView tv_describe;
    Button btn_submit;
    Subscription subscription;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must already be set when this runs; TaskActivity's adapter sets them
        // before it returns the fragment.
        taskId=getArguments().getInt("taskId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view rebuilds, so the lookups and the click listener
        // are set up only once.
        if(mView==null){
            mView= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task,null);

            tv_creater=(TextView)mView.findViewById(R.id.tv_creater);
            tv_createtime=(TextView)mView.findViewById(R.id.tv_createtime);
            tv_checker=(TextView)mView.findViewById(R.id.tv_checker);
            tv_frequency=(TextView)mView.findViewById(R.id.tv_frequency);
            tv_stoptime=(TextView)mView.findViewById(R.id.tv_stoptime);
            tv_status=(TextView)mView.findViewById(R.id.tv_status);
            tv_describe=(TextView)mView.findViewById(R.id.tv_describe);
            btn_submit=(Button)mView.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);
        }
        // A view can have only one parent, so the kept view is detached from its old container
        // before the pager adds it again; otherwise adding it would throw IllegalStateException.
        ViewGroup parent=(ViewGroup)mView.getParent();
        if(parent!=null){
            parent.removeView(mView);
        }
        // Runs on every view rebuild, so the details are requested again each time the page's view
        // comes back.
        initData(taskId);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // The request made for this view is dropped with it; onCreateView requests again.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    private void initData(final int taskId) {
        Observable<TaskInfoRsp> observable= HttpRequest.getInstance().getTaskById(taskId);
        subscription=ObservableDecorator.decorate(observable).subscribe(new Subscriber<TaskInfoRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable e) {
                logger.e("异常"+e.getMessage());
                ToastUtils.showToast(getContext(), "获取任务详情失败");
                // Only a network outage reads the local copy. When the network is present, the
                // failure is only reported, even if a cached task exists.
                if(!NetworkUtil.isNetworkAvailable(getContext())){
                    TaskInfo info= DataController.getInstance().getTaskByTaskId(taskId);
                    if(info==null){
                        ToastUtils.showToast(getContext(), "网络不可用,本地无缓存任务");
                    }else{
                        ToastUtils.showToast(getContext(), "网络不可用,读取本地缓存任务");
                        bindDataToView(info);
                    }
                }else{
                    ToastUtils.showToast(getContext(), "获取任务详情异常,请稍后重试");
                }
            }

            @Override
            public void onNext(TaskInfoRsp rsp) {
                // Any code other than 200 leaves the views unchanged and shows the code together
                // with its message.
                if(rsp.getCode()==200) {
                    bindDataToView(rsp.getData());
                }else{
                    ToastUtils.showToast(getContext(),"["+rsp.getCode()+"]:"+rsp.getMsg());
                }
            }
        });
    }

    private void bindDataToView(TaskInfo data) {
        if(data!=null){
            tv_creater.setText(data.getCreator().getName());
            tv_createtime.setText(getBeijingDate(data.getCreated_at()));
            // The formatted deadline splits at the space into date and time, and only the date is
            // shown. If formatting failed, the empty result splits into one element and the
            // deadline field keeps its old text.
            String[] dateAndTime=getBeijingDate(data.getDeadline()).split(" ");
            if(dateAndTime!=null &&dateAndTime.length==2){
                tv_stoptime.setText(dateAndTime[0]);
            }
            //负责人
            if(data.getInspectors()!=null && data.getInspectors().size()>0){
                // Names are joined with a trailing comma, which deleteCharAt then drops:
                // inspectors A and B give "A,B," and then "A,B". The size check above guarantees
                // there is a comma to drop.
                StringBuffer checks = new StringBuffer();
                for(UserInfo item:data.getInspectors()){
                    checks.append(item.getName()+",");
                }
                checks.deleteCharAt(checks.length()-1);
                tv_checker.setText(checks.toString());
            }
            //任务频率
            tv_frequency.setText(data.getFrequency());
            //当前状态
            String status= NameConfig.getTaskStatus(data.getStatus());
            tv_status.setText(status);
            //描述
            tv_describe.setText(data.getDescribe());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit://选择地址提交
                // A remembered address for this task skips the picker. An empty or null id sends
                // the user through SelectAddressActivity with request code 9.
                String addressId= DataController.getInstance().getLastAddressId4TaskId(taskId);
                if(TextUtils.isEmpty(addressId)){
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), SelectAddressActivity.class);
                    startActivityForResult(intent,9);
                }else{
                    //直接跳转
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), ImageActivity.class);
                    intent.putExtra("addressId",addressId);
                    intent.putExtra("taskId",taskId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 9 pairs this with the picker launched in onClick; a cancelled pick does nothing
        // here.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            String addressId=data.getStringExtra("addressId");
            // Remembered for this task, so a later submit goes straight to ImageActivity with this
            // address.
            DataController.getInstance().saveLastAddressId4TaskId(addressId,taskId);
            if(addressId!=null){
                Intent intent=new Intent();
                intent.setClass(getActivity(), ImageActivity.class);
                intent.putExtra("addressId",addressId);
                intent.putExtra("taskId",taskId);
                startActivity(intent);
            }
        }
    }

    /**
     * 将时间戳转化为北京时间(yyyy-MM-dd HH:mm:ss)
     * @param time 时间戳
     * @return 时间
     */
    private String getBeijingDate( long time) {
        // Stays empty when TimeUtil throws ParseException, so callers get "" instead of an
        // exception.
        String result="";
        try {
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
