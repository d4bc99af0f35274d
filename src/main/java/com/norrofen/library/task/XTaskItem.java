/*
 * Wraps a single XTaskListener given at construction and hands it back unchanged.
 */
package com.norrofen.library.task;

/**
 * 任务项：XTaskPool 执行的一个任务，持有它的监听
 */
public class XTaskItem {

	private XTaskListener listener;

	public XTaskItem(XTaskListener listener) {
		this.listener = listener;
	}

	public XTaskListener getListener() {
		return listener;
	}
}
