/*
 * Shows the logged-in user's name, mobile number, role label and the app version, all read from
 * DataController and AppUtil, together with a logout row. Logout first asks for confirmation; on
 * yes it clears the stored user info, starts LoginActivity, and finishes the hosting activity.
 */
package com.zalrovo.wenmingcc.ui.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.UserInfo;
import com.zalrovo.wenmingcc.ui.login.LoginActivity;
import com.telsatix.lib.utils.AppUtil;

/**
 * 个人信息
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener{
    View mView;
    TextView tv_user_name, tv_user_type, tv_phone, tv_version;
    LinearLayout linear_logout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, but its child views are looked up and filled in
        // again on every onCreateView.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal, null);
        }
        tv_user_name = (TextView) mView.findViewById(R.id.tv_user_name);
        tv_user_type = (TextView) mView.findViewById(R.id.tv_user_type);
        tv_phone = (TextView) mView.findViewById(R.id.tv_phone);
        tv_version = (TextView) mView.findViewById(R.id.tv_version);
        linear_logout = (LinearLayout) mView.findViewById(R.id.linear_logout);
        bindData2View();
        setListener();
        return mView;
    }
    private void bindData2View(){
        UserInfo userInfo =  DataController.getInstance().getUserInfo();
        // With no stored user, every label keeps its layout text, including the version line.
        if(userInfo!=null) {
            tv_user_name.setText(userInfo.getName());
            tv_phone.setText(userInfo.getMobile());
            // NameConfig turns the stored role value into the label shown to the user.
            String role = NameConfig.getUserIdentity(userInfo.getRole());
            tv_user_type.setText(role);
            tv_version.setText("当前版本：v"+AppUtil.getVersionName());
        }

    }
    private void setListener(){
        // The fragment is its own click handler; onClick chooses the action by view id.
        linear_logout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_logout://退出登录
                    new AlertDialog.Builder(getActivity())
                            .setTitle("退出登录")
                            .setMessage("是否确认退出账户？")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The user info is cleared before the login screen starts, and
                                    // the host is finished afterwards so that Back does not return
                                    // to this screen.
                                    DataController.getInstance().clearUserInfo();
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                break;
        }
    }
}
