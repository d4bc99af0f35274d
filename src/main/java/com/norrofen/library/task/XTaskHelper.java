/*
 * Runs doThread on a pool worker as soon as an instance is constructed, then onSuccess once the
 * pool's handler delivers the completion.
 */
package com.norrofen.library.task;

public abstract class XTaskHelper {
	
	public XTaskHelper() {
		XTaskItem taskItem = new XTaskItem(new XTaskListener() {
			@Override
			public void update() {
				super.update();
				onSuccess();
			}

			@Override
			public void get() {
				super.get();
				doThread();
			}
		});
		XTaskPool.getInstance().execute(taskItem);
	}

	public void onSuccess() {

	}

	public void doThread() {

	}

}
