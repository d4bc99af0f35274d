/*
 * Declares a DAO with no calls of its own; it only passes the context and login listener to
 * BaseDao.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.norrofen.library.base.mvp.model.BaseDao;
import com.norrofen.library.base.mvp.model.ILoginListener;

public class FamousDao extends BaseDao{
    public FamousDao(Context cnx, ILoginListener listener) {
        super(cnx, listener);
    }
}
