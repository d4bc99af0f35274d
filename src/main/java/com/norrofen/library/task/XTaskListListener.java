/*
 * Listener variant whose getList value the pool hands to update(List).
 */
package com.norrofen.library.task;

import java.util.List;

public abstract class XTaskListListener extends XTaskListener {

	public abstract void update(List<?> list);

	public abstract List<?> getList();
}
