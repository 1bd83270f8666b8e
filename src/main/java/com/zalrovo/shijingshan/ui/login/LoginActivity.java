/*
 * Collects a username and password and starts login from the button or the keyboard's Go action.
 * Before the trimmed fields reach LoginPresenter, login() checks permissions: from API 23 through
 * RxPermissions, counting grants and going on once all three are granted and GPSUtil.askForGrant
 * returns true; below that, by checking fine location and whether GPS is on, otherwise opening
 * location settings. The presenter reports back through the IView methods, which map progress to
 * the base activity's dialog and navigation to an explicit Intent.
 */
package com.zalrovo.shijingshan.ui.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.ToastUtils;
import com.zalrovo.shijingshan.entity.User;
import com.zalrovo.shijingshan.util.GPSUtil;
import com.telsatix.lib.base.BoreBaseActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

public class LoginActivity extends BoreBaseActivity implements ILoginContract.IView, View.OnClickListener {

    EditText et_username, et_password;
    Button btn_login;
    LoginPresenter presenter;
    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);
        // Created once here, so every login() call reuses the same instance.
        rxPermissions = new RxPermissions(LoginActivity.this);
        // The presenter keeps this activity as its view for progress, toasts and navigation.
        presenter = new LoginPresenter(this);

        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);

        btn_login.setOnClickListener(this::onClick);

        TextView title = findViewById(R.id.title);
        // Moves focus onto the title so neither text field holds focus when the screen opens.
        title.requestFocus();
        title.setFocusableInTouchMode(true);
        title.requestFocusFromTouch();

        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Go runs the same permission-checked login as the button and returns true to
                    // consume the action; other actions fall through and return false.
                    case EditorInfo.IME_ACTION_GO:
                        login();
                        return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                logger.e("点击了");
                login();
                break;
        }
    }

    /**
     * P层登录
     */
    private void presenterLogin() {
        // Both fields are trimmed, so leading or trailing spaces in the password are dropped;
        // empty fields are not checked here.
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        presenter.login(username, password);
    }

    @Override
    public void setPresenter(Object presenter) {

    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void showProgress(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    @Override
    public void startActivity(Class activity) {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, activity);
        this.startActivity(intent);
    }

    @Override
    public void onLoginSuccess(User user) {

    }

    private void login() {
        // A one-element array lets the lambda increment a count, since lambdas may only capture
        // effectively final locals; each login() call starts a fresh count at 0.
        final int[] grantedPermission = new int[]{0};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rxPermissions
                    .requestEach(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(permission -> { // emits one Permission object per requested permission
                        if (permission.granted) {
                            // `permission.name` is granted !
                            grantedPermission[0] = grantedPermission[0] + 1;
                            // 三项权限均已授予且GPS可用时登录
                            if (grantedPermission[0] == 3 && GPSUtil.askForGrant(LoginActivity.this)) {
                                presenterLogin();
                            } else {
                                logger.e("grantedPermission[0]==>" + grantedPermission[0]);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            ToastUtils.showToast(LoginActivity.this, "请给予权限");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            if (permission.name.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                                ToastUtils.showToast(LoginActivity.this, "您禁用了麦克风，请前往设置页面手动开启");
                            }
                            if (permission.name.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                ToastUtils.showToast(LoginActivity.this, "您禁用了摄像头，请前往设置页面手动开启");
                            }
                            if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ToastUtils.showToast(LoginActivity.this, "您禁用了SD卡写入权限，请前往设置页面手动开启");

                            }
                            // If both location permissions are permanently denied, this toast and
                            // the next one both show.
                            if (permission.name.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ToastUtils.showToast(LoginActivity.this, "您禁用了定位相关权限，请前往设置页面手动开启");
                            }
                            if (permission.name.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                ToastUtils.showToast(LoginActivity.this, "您禁用了定位相关权限，请前往设置页面手动开启");
                            }
                        }
                    });
        } else {
            // Below API 23 permissions are granted at install, so only fine location and whether
            // GPS is on are checked.
            PackageManager pm = this.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LoginActivity.this.getPackageName()));
            // 若已经获取
            if (permission && GPSUtil.isGPSEnable(this)) {
                presenterLogin();
            } else {
                // Opens the system location settings and shows the toast; login does not resume
                // afterwards, so the user must tap again.
                Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                LoginActivity.this.startActivity(myIntent);
                ToastUtils.showToast(LoginActivity.this, "您禁用了定位相关权限，请前往设置页面手动开启");
            }
        }

    }

}
