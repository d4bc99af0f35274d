/*
 * Plain holder for four CPU time figures as strings; the constructor takes them in user, system,
 * IO-wait, IRQ order.
 */
package com.norrofen.library.task.model;

/**
 *
 * CPU信息类.
 */
public class AbCPUInfo {

	/** 用户CPU占时. */
	public String User;

	/** 系统CPU占时. */
	public String System;

	/** IO等待CPU占时. */
	public String IOW;
	
	/** IRQ占用CPU占时. */
	public String IRQ;

	/**
	 * 构造函数.
	 */
	public AbCPUInfo() {
		super();
	}
	
	public AbCPUInfo(String user, String system, String iOW, String iRQ) {
		super();
		User = user;
		System = system;
		IOW = iOW;
		IRQ = iRQ;
	}

}
