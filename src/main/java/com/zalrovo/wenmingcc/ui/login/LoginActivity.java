/*
 * Login screen that gathers a username and password and starts the login only after location and
 * storage access are in place. Tapping the button or the keyboard's Go action both enter login().
 * On Android 6.0 and later, login() asks for three permissions at runtime; on older versions it
 * checks the location grant and GPS state directly. Once those pass, presenterLogin reads the
 * trimmed fields and hands them to LoginPresenter, which calls back through the IView methods here
 * to show progress and toasts and to open the next screen.
 */
package com.zalrovo.wenmingcc.ui.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.ToastUtils;
import com.zalrovo.wenmingcc.entity.User;
import com.zalrovo.wenmingcc.util.GPSUtil;
import com.telsatix.lib.base.BoreBaseActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

public class LoginActivity extends BoreBaseActivity implements ILoginContract.IView,View.OnClickListener {
    EditText et_username;
    EditText et_password;
    Button btn_login;

    /**
     * Created in onCreate with this activity as its view, so presenter callbacks land on the
     * methods below.
     */
    LoginPresenter presenter;
    private RxPermissions rxPermissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);
        rxPermissions = new RxPermissions(this);
        presenter = new LoginPresenter(this);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this::onClick);

        // Moves initial focus onto the title instead of either input field.
        TextView title = findViewById(R.id.title);
        title.requestFocus();
        title.setFocusableInTouchMode(true);
        title.requestFocusFromTouch();
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Go action so the editor does not handle it further;
                // other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                logger.e("点击了");
                login();
                break;
            }
            default:
        }
    }

    private void presenterLogin(){
        // Both fields are trimmed, so leading or trailing spaces never reach the request.
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        presenter.login(username,password);
    }

    @Override
    public void setPresenter(Object o) {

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
        intent.setClass(this, activity);
        startActivity(intent);
    }

    @Override
    public void onLoginSuccess(User user) {

    }
    private void login(){
        // A one-element array so the lambda below can update the count of granted permissions.
        final int[] grantedPermission = {0};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestEach emits one result per permission, so the subscriber runs three times for
            // the three requested.
            rxPermissions
                    .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(grant -> {
                        if (grant.granted) {// 用户已经同意该权限
                            grantedPermission[0]++;
                            // Login proceeds only on the third grant, and only if
                            // GPSUtil.askForGrant returns true. If one permission is denied, the
                            // count stops below 3 and nothing is sent.
                            if(grantedPermission[0]==3&&GPSUtil.askForGrant(this)){
                                presenterLogin();
                            }else{
                                logger.e("grantedPermission[0]==>"+grantedPermission[0]);
                            }
                        } else if (grant.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            ToastUtils.showToast(this,"请给予权限");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            if (grant.name.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                                ToastUtils.showToast(this, "您禁用了麦克风，请前往设置页面手动开启");
                            }
                            if (grant.name.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                ToastUtils.showToast(this, "您禁用了摄像头，请前往设置页面手动开启");
                            }
                            if (grant.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ToastUtils.showToast(this, "您禁用了SD卡写入权限，请前往设置页面手动开启");
                            }
                            if (grant.name.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ToastUtils.showToast(this, "您禁用了定位相关权限，请前往设置页面手动开启");
                            }
                            if (grant.name.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                ToastUtils.showToast(this, "您禁用了定位相关权限，请前往设置页面手动开启");
                            }
                        }
                    });
        } else {//android6.0版本以下不需要动态申请权限，判断GPS权限是否开启
            PackageManager pm = getPackageManager();
            // Only fine location is checked here; storage is not, unlike the runtime path.
            boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()));

            // If either check fails, the location settings screen opens and a toast asks the user
            // to enable access; login is not attempted.
            if (permission && GPSUtil.isGPSEnable(this)) {
                presenterLogin();
            }else {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
                ToastUtils.showToast(this, "您禁用了定位相关权限，请前往设置页面手动开启");
            }
        }
    }
}
