/*
 * Result wrapper for each data-access call that keeps transport failure (httpSuccess, httpMsg)
 * apart from server-side logic failure (success, code, msg). It carries either one bean or a page
 * of list data with paging counters. Both success flags default to true, so a result counts as
 * failed only when a setter marks it. setCode doubles as a hook that calls the relogin listener
 * from inside the setter.
 */
package com.norrofen.library.base.mvp.model;

import com.norrofen.library.app.XInit;

import java.util.List;

/**
 * Model 每个DAO方法返回的结果对象
 * httpSuccess：请求是否到达服务器并得到回复；success：服务端逻辑是否成功；
 * bean：单个数据；listDatas：列表数据；nextStartIndex、dataCount：分页信息
 *
 */
public class Model<T> {
	/** HTTP请求是否成功 */
	private boolean httpSuccess = true;
	/** HTTP请求失败信息 */
	private String httpMsg;
	/** 逻辑处理是否成功 */
	private boolean success = true;
	/** 错误码 */
	private int code;
	/** 错误信息 */
	private String msg;
	/** 单个数据 */
	private T bean;
	/** 列表数据 */
	private List<T> listDatas;
	/** 下一页起始索引，0 表示没有更多数据 */
	private int nextStartIndex;
	/** 数据总数 */
	private int dataCount;
	/** 需要重新登录时的回调 */
	private ILoginListener loginListener;

	public boolean getHttpSuccess() {
		return httpSuccess;
	}

	public void setHttpSuccess(boolean httpSuccess) {
		this.httpSuccess = httpSuccess;
	}

	public String getHttpMsg() {
		return httpMsg;
	}

	public void setHttpMsg(String httpMsg) {
		this.httpMsg = httpMsg;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * 设置错误码，需要重新登录的错误码会通知登录监听（在调用线程上，监听自行切换到主线程）
	 */
	public void setCode(int code) {
		this.code = code;
		// The listener must be set before setCode for the notification to happen; setting it later
		// does not replay an earlier code.
		if (code == XInit.NEED_RELOGIN_CODE && loginListener != null) {
			loginListener.onNeedReLogin();
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getBean() {
		return bean;
	}

	public void setBean(T bean) {
		this.bean = bean;
	}

	public List<T> getListDatas() {
		return listDatas;
	}

	public void setListDatas(List<T> listDatas) {
		this.listDatas = listDatas;
	}

	public int getNextStartIndex() {
		return nextStartIndex;
	}

	public void setNextStartIndex(int nextStartIndex) {
		this.nextStartIndex = nextStartIndex;
	}

	/**
	 * 是否已是最后一页（下一页起始索引不大于0）
	 */
	public boolean getEnd() {
		return nextStartIndex <= 0;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public void setLoginListener(ILoginListener loginListener) {
		this.loginListener = loginListener;
	}
}
