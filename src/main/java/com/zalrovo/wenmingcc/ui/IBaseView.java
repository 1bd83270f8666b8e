/*
 * Contract for a view driven by a presenter of type T, covering progress display, short messages
 * and opening another screen by class.
 */
package com.zalrovo.wenmingcc.ui;

public interface IBaseView<T> {

    void setPresenter(T t);
    /**
     * 显示进度条
     */
    public void showProgress();

    /**
     * 显示进度条
     */
    public void showProgress(String info);
    /**
     * 隐藏进度条
     */
    public void dismissProgress();

    /**
     * 弹出短消息
     */
    public void showToast(String toast);

    /**
     * 切换页面
     */
    public void startActivity(Class clz);
}
