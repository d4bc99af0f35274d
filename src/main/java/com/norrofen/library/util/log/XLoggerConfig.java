/*
 * DEBUG is a public non-final static, so any code may flip it at runtime.
 */
package com.norrofen.library.util.log;

public class XLoggerConfig {
	// 是否输出调试信息
	public static boolean DEBUG = true;
}
