/*
 * Holds a host string and a TCP port as compile-time constants.
 */
package com.norrofen.dachuan.utils.netty;

public class Const {
    public static final String HOST                 = "192.168.1.185";
    public static final int TCP_PORT                = 9000;
}
