/*
 * View callbacks for a received code and a finished password reset.
 */
package com.norrofen.dachuan.view.api.user;

import com.norrofen.library.base.mvp.view.IBaseView;

public interface IFindView extends IBaseView {
    void getCodeSuccess(String vocde);
    void resetPwdSuccess();
}
