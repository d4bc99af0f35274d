/*
 * Checked exception for HTTP request failures. Because it extends XException, callers can catch it
 * as either type, and its constructors forward an optional message.
 */
package com.norrofen.library.app.exception;

/**
 * XHttpException Http请求异常类
 * 
 */
public class XHttpException extends XException {
	private static final long serialVersionUID = 6796382160759882081L;

	/**
	 * Http请求异常
	 */
	public XHttpException() {
		super();
	}

	/**
	 * Http请求异常信息
	 * 
	 * @param msg
	 */
	public XHttpException(String msg) {
		super(msg);
	}
}
