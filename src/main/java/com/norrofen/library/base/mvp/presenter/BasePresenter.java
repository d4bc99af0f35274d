/*
 * Abstract presenter that holds an optional Activity and a view of type T. attach sets the view,
 * and dettach clears both references so the presenter no longer holds them.
 */
package com.norrofen.library.base.mvp.presenter;

import android.app.Activity;

/**
 * 基础的Presenter，主要完成绑定视图的引入和删除
 * 
 * @param <T>
 */
public abstract class BasePresenter<T> {
	protected Activity mActivity = null;
	protected T mView = null;

	public BasePresenter(Activity activity) {
		mActivity = activity;
	}

	public BasePresenter() {
	}

	public void attach(T view) {
		mView = view;
	}

	public void dettach() {
		mView = null;
		if (mActivity != null) {
			mActivity = null;
		}
	}

}
