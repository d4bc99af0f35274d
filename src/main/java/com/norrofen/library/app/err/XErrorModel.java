/*
 * Holds an error code and a message, written through its two setters.
 */
package com.norrofen.library.app.err;

/**
 * XErrorModel 缓存同步过程中的错误信息
 *
 */
public class XErrorModel {
	/** 错误码 */
	private int code;
	/** 错误描述 */
	private String errMsg;

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
