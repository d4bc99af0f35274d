/*
 * Empty hooks: the pool calls get on a worker and update through its handler.
 */
package com.norrofen.library.task;

public class XTaskListener {

    /**
     * 子线程中得到list
     */
    public void get() {

    }

    /**
     * 更新UI
     */
    public void update() {

    }

    /**
     * 更新进度
     */
    public void onProgressUpdate(Integer... progresses) {

    }

}
