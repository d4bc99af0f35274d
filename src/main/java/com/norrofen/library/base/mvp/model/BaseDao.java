/*
 * Base data-access class that holds a Context and an ILoginListener, both given at construction,
 * for subclasses to use.
 */
package com.norrofen.library.base.mvp.model;

import android.content.Context;

public class BaseDao {
	protected Context context;
	protected ILoginListener mListener;

	public BaseDao(Context cnx, ILoginListener listener) {
		context = cnx;
		mListener = listener;
	}
}
