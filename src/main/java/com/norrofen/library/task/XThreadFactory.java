/*
 * Lazily creates one fixed-size thread pool shared by the whole process; synchronized keeps two
 * first callers from building two pools. On a 4-core device it has 9 threads.
 */
package com.norrofen.library.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XTaskPool 使用的线程池
 */
public class XThreadFactory {

	private static ExecutorService executorService;

	/**
	 * 返回共享的线程池（按 CPU 核数 x 2 + 1 个线程）
	 */
	public static synchronized ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1);
		}
		return executorService;
	}
}
