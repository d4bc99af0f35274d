/*
 * Listener variant whose getObject value the pool hands to update(T).
 */
package com.norrofen.library.task;

public abstract class XTaskObjectListener extends XTaskListener {

	public abstract <T> void update(T t);

	public abstract <T> T getObject();
}
