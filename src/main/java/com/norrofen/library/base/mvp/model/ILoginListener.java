/*
 * Callback interface whose single method signals that the user must log in again.
 */
package com.norrofen.library.base.mvp.model;

/**
 * model需要回调接口
 * 
 */
public interface ILoginListener {
	void onNeedReLogin();
}
