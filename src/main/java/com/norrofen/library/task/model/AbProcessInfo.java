/*
 * Plain process record: unlike AbAppProcessInfo, uid is a String and no ordering is defined. The
 * short constructor sets only name and pid.
 */
package com.norrofen.library.task.model;

/**
 *
 * 进程信息类.
 */
public class AbProcessInfo {

	/** 进程名称. */
	public String processName;

	/** 进程ID. */
	public int pid;
	
	/** 所有者. */
	public String uid;
	
	/** 状态. */
	public String status;

	/** 内存. */
	public long memory;
	
	/** 线程数. */
	public String threadsCount;
	
	/** CPU. */
	public String cpu;

	public AbProcessInfo() {
		super();
	}

	public AbProcessInfo(String processName, int pid) {
		super();
		this.processName = processName;
		this.pid = pid;
	}

}
