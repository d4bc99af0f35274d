package com.norrofen.library.app.exception;

/**
 * XLogicException 服务端逻辑处理异常类（服务端返回 success 为 false 时的错误码和错误信息）
 *
 */
public class XLogicException extends XException {
	private static final long serialVersionUID = 1L;

	/** 错误码 */
	private int code;
	/** 错误信息 */
	private String msg;

	/**
	 * 逻辑异常
	 * @param code 错误码
	 * @param msg 错误信息
	 */
	public XLogicException(int code, String msg) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
