/*
 * Shows the signed-in user's name, phone number, role label and the app version, read from
 * DataController when the view is created. Tapping the logout row asks for confirmation;
 * confirming clears the stored user info, opens LoginActivity and finishes the hosting activity,
 * while cancelling only closes the dialog.
 */
package com.zalrovo.shijingshan.ui.personalcenter;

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

import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.UserInfo;
import com.zalrovo.shijingshan.ui.login.LoginActivity;
import com.telsatix.lib.utils.AppUtil;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    View mView;
    TextView tv_user_name;
    TextView tv_user_type;
    TextView tv_phone;
    TextView tv_version;
    LinearLayout linear_logout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is created again; the
        // lookups below then bind the same views.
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

    private void bindData2View() {
        UserInfo info = DataController.getInstance().getUserInfo();
        // With no stored user nothing is filled in, the version line included, and the views keep
        // whatever text they already have.
        if (info != null) {
            tv_user_name.setText(info.getName());
            tv_phone.setText(info.getMobile());
            // The raw role value is turned into a display label by NameConfig.
            String role = NameConfig.getUserIdentity(info.getRole());
            tv_user_type.setText(role);
            tv_version.setText("当前版本：v" + AppUtil.getVersionName());
        }
    }

    private void setListener() {
        linear_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the logout row is wired to this listener; any other id falls through to default.
        switch (v.getId()) {
            case R.id.linear_logout:
                new AlertDialog.Builder(getActivity())
                        .setTitle("退出登录")
                        .setMessage("是否确认退出账户？")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User info is cleared before the login screen starts, and
                                // finishing the host keeps the signed-out screen from remaining
                                // behind it.
                                DataController.getInstance().clearUserInfo();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                break;

            default:
                break;
        }
    }
}
