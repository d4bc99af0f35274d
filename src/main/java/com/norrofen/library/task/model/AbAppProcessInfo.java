/*
 * Holds one app process's display data and orders processes by name ascending, then by memory
 * descending when names match.
 */
package com.norrofen.library.task.model;

import android.graphics.drawable.Drawable;

/**
 *
 * 进程信息类.
 */
public class AbAppProcessInfo implements Comparable<AbAppProcessInfo> {

	/** 名称. */
	public String appName;

	/** 进程名称. */
	public String processName;

	/** 进程ID. */
	public int pid;

	/** 用户ID. */
	public int uid;

	/** 内存. */
	public long memory;
	
	/** 状态. */
	public String status;
	
	/** 线程数. */
	public String threadsCount;
	
	/** CPU. */
	public String cpu;

	/** 图标. */
	public Drawable icon;

	public AbAppProcessInfo() {
		super();
	}

	public AbAppProcessInfo(String processName, int pid, int uid) {
		super();
		this.processName = processName;
		this.pid = pid;
		this.uid = uid;
	}

	/**
	 * Comparable interface
	 * 
	 * 按进程名升序排列，如果进程名字相同，按内存降序排列
	 */
	public int compareTo(AbAppProcessInfo process){
	  int result = 0;

	  // Both processName values must be set, since the no-argument constructor leaves them null.
	  // Example: equal names with memory 100 here and 200 there give 1, so the 200 entry sorts
	  // first.
	  if (this.processName.compareTo(process.processName) ==0)
	    {
		  if (this.memory < process.memory)
	      {
	         result = 1;
	      }
		  else if (this.memory == process.memory)
	      {
	         result =  0;
	      }
		  else
	      {
			  result = -1;
	      }
	    }
	  else
	    {
	      // Different names return String.compareTo, which is case-sensitive.
	      result = this.processName.compareTo(process.processName);
	    }
	  return result;
	}

}
