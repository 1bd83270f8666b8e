/*
 * Pairs the login screen's view callbacks with the presenter action that takes a username and
 * password.
 */
package com.zalrovo.wenmingcc.ui.login;

import com.zalrovo.wenmingcc.entity.User;
import com.zalrovo.wenmingcc.ui.IBaseView;

public interface ILoginContract {
    interface IView extends IBaseView {
        void onLoginSuccess(User user);
    }
    interface IPrsenter {
        void login(String username,String password);
    }

}
