/*
 * Base checked exception for the library, whose two constructors pass straight through to
 * Exception with or without a detail message.
 */
package com.norrofen.library.app.exception;

/**
 * XException 异常基类
 *
 */
public class XException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * 异常基类
	 */
	public XException() {
		super();
	}

	/**
	 * 异常基类信息
	 * @param detailMessage
	 */
	public XException(String detailMessage) {
		super(detailMessage);
	}
}
