/*
 * Runs doThread after minSecond milliseconds on a Handler bound to the constructing thread, which
 * therefore needs a Looper; subclasses override doThread.
 */
package com.norrofen.library.util;

import android.os.Handler;

/**
 * Describe：- Android 里用 Handler 延时执行代码 直接调用不必实现doThread
 */
public abstract class XDelay {

    public void doThread(){}; //线程

    public XDelay(final int minSecond) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            doThread();
            }
        }, minSecond);


    }
}
