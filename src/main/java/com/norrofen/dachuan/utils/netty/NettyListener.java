package com.norrofen.dachuan.utils.netty;

/**
 * Netty response listener
 */

public interface NettyListener {
    /**
     * These constants are bytes, but the status callback takes an int, so they widen when passed.
     */
    byte STATUS_CONNECT_SUCCESS =   1;
    byte STATUS_CONNECT_CLOSED =    0;
    byte STATUS_CONNECT_ERROR=      0;

    // message return callback
    void onMessageResponse(String message);

    // service status callback
    void onServiceStatusConnectChanged(int statusCode);
}
