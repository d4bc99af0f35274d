/*
 * Debounces keyword input using a single message code. Each call drops the pending message and
 * posts a new one, so only the keyword from the last call inside the delay reaches the listener.
 */
package com.norrofen.dachuan.utils.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 搜索延迟: 输入变化时调用 optionSearch, 停止输入一段时间后才通过 IFinishListener.getKeyword
 * 在构造时传入的 Looper 上回调最后一次的关键字, 避免每输入一个字就请求一次。
 */
public class OptionSearch extends Handler {

    /** 停止输入后等待的时间(毫秒) */
    private static final long DELAY_MILLIS = 500;
    private static final int MSG_SEARCH = 1;

    private IFinishListener listener;

    public OptionSearch(Looper looper) {
        super(looper);
    }

    public void setListener(IFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 取消尚未执行的搜索, 重新计时
     */
    public void optionSearch(String keyword) {
        removeMessages(MSG_SEARCH);
        // The keyword travels in msg.obj. If "a", "ab" and "abc" arrive 200 ms apart, only "abc"
        // is delivered, 500 ms after the last call.
        sendMessageDelayed(obtainMessage(MSG_SEARCH, keyword), DELAY_MILLIS);
    }

    @Override
    public void handleMessage(Message msg) {
        // With no listener set, the message is discarded. A null keyword is passed through as
        // null.
        if (msg.what == MSG_SEARCH && listener != null) {
            listener.getKeyword((String) msg.obj);
        }
    }

    public interface IFinishListener {
        void getKeyword(String keyword);
    }
}
