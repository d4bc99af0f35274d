/*
 * Calls the overridable doThread once, minsecond milliseconds after construction, on the
 * constructing thread's looper through a Handler.
 */
package com.norrofen.library.widget;

import android.os.Handler;

public abstract class DelayHandler {
    public void doThread(){

    }
    public DelayHandler(int minsecond){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doThread();
            }
        },minsecond);
    }
}
