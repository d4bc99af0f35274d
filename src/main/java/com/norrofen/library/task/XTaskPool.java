/*
 * Runs each submitted item's background step on a shared executor and hands the outcome to the
 * same listener on the handler's thread. The worker stores the value in a synchronized map under
 * the item's toString(), then posts the item in a message. The handler reads that entry, calls the
 * matching update, and removes it.
 */
package com.norrofen.library.task;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class XTaskPool {

    private static XTaskPool abTaskPool = null;

    public static Executor mExecutorService = null;

    /**
     * Written by the worker threads and read by the handler, so every access is synchronized.
     */
    private static Map<String, Object> result;

    public static XTaskPool getInstance() {
        if (abTaskPool == null) {
            abTaskPool = new XTaskPool();
        }
        return abTaskPool;
    }

    protected XTaskPool() {
        result = Collections.synchronizedMap(new HashMap<String, Object>());
        mExecutorService = XThreadFactory.getExecutorService();
    }

    public void execute(final XTaskItem item) {
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // An item without a listener is dropped: nothing runs and no message is sent.
                    if (item.getListener() != null) {
                        // List and object listeners produce their value through getList or
                        // getObject instead of get(), while plain listeners store null.
                        if (item.getListener() instanceof XTaskListListener) {
                            result.put(item.toString(), ((XTaskListListener) item.getListener()).getList());
                        } else if (item.getListener() instanceof XTaskObjectListener) {
                            result.put(item.toString(), ((XTaskObjectListener) item.getListener()).getObject());
                        } else {
                            item.getListener().get();
                            result.put(item.toString(), null);
                        }
                        // The message goes out only after the put, so the handler finds the entry.
                        // An exception above skips it, and update is then never called.
                        Message msg = handler.obtainMessage();
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Made without a Looper argument, so it runs on the thread that initializes this class, which
     * must have a Looper.
     */
    private static Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            XTaskItem item = (XTaskItem) msg.obj;
            if (item.getListener() instanceof XTaskListListener) {
                ((XTaskListListener) item.getListener()).update((List<Object>) result.get(item.toString()));
            } else if (item.getListener() instanceof XTaskObjectListener) {
                ((XTaskObjectListener) item.getListener()).update(result.get(item.toString()));
            } else {
                item.getListener().update();
            }
            // Removal keeps finished results from piling up in the map.
            result.remove(item.toString());
        }
    };
}
