package com.norrofen.library.base.mvp.view;

/**
 * Callbacks a presenter uses for loading indicators and short messages. In the activities here,
 * only the commit variants turn off outside-touch dismissal.
 */
public interface IBaseView {

    /**
     * 显示加载view
     */
    void showLoading();

    /**
     * 显示加载view
     */
    void showLoading(String text);

    /**
     * 关闭加载
     */
    void closeLoading();

    /**
     * 显示提交加载view
     */
    void showCommitView();

    /**
     * 显示提交加载view
     */
    void showCommitView(String text);


    /**
     * 关闭提交加载
     */
    void closeCommitView();

    /**
     * 显示一般信息
     *
     * @param msg
     */
    void showInfo(String msg);

    /**
     * 显示成功信息
     *
     * @param msg
     */
    void showSuccess(String msg);

    /**
     * 显示错误信息
     *
     * @param msg
     */
    void showError(String msg);

    /**
     * 显示警告信息
     *
     * @param msg
     */
    void showWarnig(String msg);

    /**
     * 显示普通自定义信息
     *
     * @param msg
     */
    void showToast(String msg);
}
