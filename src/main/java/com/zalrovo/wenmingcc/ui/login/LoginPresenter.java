/*
 * Runs the login request for the view: it shows a progress message, subscribes to the HTTP login
 * call, and dismisses progress on a response. When the code is 200 it saves the returned user info
 * and opens MainActivity; otherwise it shows the server code and message as a toast.
 */
package com.zalrovo.wenmingcc.ui.login;

import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.UserInfo;
import com.zalrovo.wenmingcc.entity.response.UserInfoRsp;
import com.zalrovo.wenmingcc.ui.main.MainActivity;
import com.telsatix.lib.utils.Logger;

import rx.Observable;
import rx.Subscriber;

public class LoginPresenter implements ILoginContract.IPrsenter {
    private ILoginContract.IView view;

    Logger logger = Logger.getLogger(LoginPresenter.class);

    public LoginPresenter(ILoginContract.IView view) {
        this.view = view;
    }

    @Override
    public void login(String username, String password) {
        view.showProgress("登陆中...");
        Observable<UserInfoRsp> observable = HttpRequest.getInstance().login(username, password);
        ObservableDecorator.decorate(observable).
                subscribe(new Subscriber<UserInfoRsp>() {
                    @Override
                    public void onCompleted() {
                        logger.e("完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures end here and get a generic failure toast
                        // after the progress is dismissed.
                        logger.e("异常"+e.getMessage());
                        view.dismissProgress();
                        view.showToast("登录失败");
                    }

                    @Override
                    public void onNext(UserInfoRsp rsp) {
                        view.dismissProgress();
                        // Any other code, such as 401, leaves the user on the login screen with a
                        // toast of "[401]:" followed by the server message.
                        if(rsp.getCode()==200){
                            UserInfo userInfo = rsp.getData();
                            DataController.getInstance().saveUserInfo(userInfo);
                            view.startActivity(MainActivity.class);
                        }else {
                            view.showToast("["+rsp.getCode()+"]:"+rsp.getMsg());
                        }
                    }
                });

    }
}
