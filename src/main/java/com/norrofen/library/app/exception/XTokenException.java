/*
 * Checked XException subclass, described as a token-expiry error, whose constructors forward an
 * optional detail message.
 */
package com.norrofen.library.app.exception;

/**
 * Token过期异常类
 *
 */
public class XTokenException extends XException {
	private static final long serialVersionUID = 1L;

	/**
	 * TOKEN异常
	 */
	public XTokenException() {
		super();
	}

	/**
	 * Token异常信息
	 * @param msg
	 */
	public XTokenException(String msg) {
		super(msg);
	}
}
