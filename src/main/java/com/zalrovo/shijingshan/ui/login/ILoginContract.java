/*
 * Pairs the login view, told of a logged-in user, with a presenter that logs in by username and
 * password.
 */
package com.zalrovo.shijingshan.ui.login;

import com.zalrovo.shijingshan.entity.User;
import com.zalrovo.shijingshan.ui.IBaseView;

public interface ILoginContract {

    interface IView extends IBaseView {

        void onLoginSuccess(User user);

    }

    interface IPrsenter {

        void login(String username, String password);
    }

}
