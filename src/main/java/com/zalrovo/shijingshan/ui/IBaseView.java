/*
 * View contract: takes a presenter of type T, shows progress and toasts, and starts activities by
 * class.
 */
package com.zalrovo.shijingshan.ui;

public interface IBaseView<T> {
    void setPresenter(T presenter);

    void showProgress();

    void showProgress(String info);

    void dismissProgress();

    void startActivity(Class clz);

    void showToast(String notice);
}
