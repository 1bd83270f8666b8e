/*
 * Sends the login request through HttpRequest, showing progress while it runs. A response with
 * code 200 has its user info saved through DataController before MainActivity opens; any other
 * code, or an error, dismisses progress and shows a toast.
 */
package com.zalrovo.shijingshan.ui.login;

import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.UserInfo;
import com.zalrovo.shijingshan.entity.response.UserInfoRsp;
import com.zalrovo.shijingshan.ui.main.MainActivity;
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
        // Shown before the request starts; both onNext and onError dismiss it.
        view.showProgress("登陆中...");
        Observable<UserInfoRsp> observable = HttpRequest.getInstance().login(username, password);
        ObservableDecorator.decorate(observable).subscribe(new Subscriber<UserInfoRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable e) {
                logger.e("异常" + e.getMessage());
                view.dismissProgress();
                view.showToast("登录失败");
            }

            @Override
            public void onNext(UserInfoRsp rsp) {
                view.dismissProgress();
                // The success test is the code in the response body; for example, a response with
                // code 500 shows "[500]:" followed by its message.
                if (rsp.getCode() == 200){
                    UserInfo userInfo = rsp.getData();
                    // Stored before navigating; the view's onLoginSuccess is not called on this
                    // path.
                    DataController.getInstance().saveUserInfo(userInfo);
                    view.startActivity(MainActivity.class);
                }else {
                    view.showToast("["+rsp.getCode()+"]:"+rsp.getMsg());
                }
            }
        });
    }
}
