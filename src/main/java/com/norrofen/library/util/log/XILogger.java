/*
 * Declares a logger contract: open and close bracket its use, and println takes an integer
 * priority, a tag and a message.
 */
package com.norrofen.library.util.log;

public interface XILogger {
	public void open();
	public void close();
	public void v(String tag, String message);
	public void d(String tag, String message);
	public void i(String tag, String message);
	public void w(String tag, String message);
	public void e(String tag, String message);
	public void println(int priority, String tag, String message);
}
