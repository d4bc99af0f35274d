package com.norrofen.dachuan.configure;

import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.view.BaseFragment;

/**
 * App fragment base: the fragment is the ILoginListener of its DAOs; an expired session logs the
 * user out and asks to log in again.
 */
public abstract class MBaseFragment<T> extends BaseFragment<T> implements ILoginListener {

    @Override
    public void onNeedReLogin() {
        MBasePresenter.showReLogin(getActivity());
    }
}
