/*
 * Base for fragments. onCreateView calls initContentView, then the five other init hooks in a
 * fixed order, and returns whatever initContentView stored in fragmentView.
 */
package com.norrofen.library.base.mvp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<T> extends Fragment {

    protected String fragmentName;

    protected View fragmentView;

    /**
     * Cast from getActivity() without a check, so T must match the host activity's type, or a
     * later use as T throws ClassCastException.
     */
    protected T parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initContentView(inflater,container,savedInstanceState);
        // Assigned after initContentView, so parent is still null inside that hook but set for all
        // later hooks.
        parent=(T)getActivity();
        initElements();
        initObject();
        initInterFace();
        initData();
        initEvent();
        // Null if initContentView did not assign fragmentView, in which case the fragment has no
        // view.
        return fragmentView;
    }

    /**
     * 初始化加载的布局文件
     */
    protected abstract void initContentView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState);
    /**
     * 加载获取父布局控件
     */
    protected abstract void initElements();
    /**
     * 初始化用到对象
     */
    protected abstract void initObject();
    /**
     * 初始化布局事件
     */
    protected abstract void initInterFace();

    /**
     * 加载获取数据
     */
    protected abstract void initData();

    /**
     * 初始化业务事件
     */
    protected abstract void initEvent();
}
