/*
 * Base class for fragments. onAttach casts the host to BaseActivity and reads the App singleton.
 * The first onCreateView runs initView, setListener and processLogic once and keeps the inflated
 * view in mContentView. Later onCreateView calls return that same view, detached from its old
 * parent, so view state survives the host recreating the fragment's view, and the three template
 * methods do not run again. onUserVisible and onUserInVisible are driven both by
 * setUserVisibleHint and by the resume/pause lifecycle.
 */
package com.vellero.bb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.ui.activity.BaseActivity;

/**
 * 所有Fragment的基类：模板方法 initView → setListener → processLogic 只执行一次，
 * 内容View在Fragment的View重建时复用；页面对用户可见/不可见时回调 onUserVisible/onUserInVisible
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected String TAG;
    protected BaseActivity mActivity;
    protected App mApp;
    /**
     * 标题栏，由子类在 initView 中赋值
     */
    protected BGATitlebar mTitlebar;
    protected View mContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG = this.getClass().getSimpleName();
        // Throws ClassCastException if the host activity does not extend BaseActivity.
        mActivity = (BaseActivity) context;
        mApp = App.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            // initView must call setContentView. Otherwise mContentView stays null, getViewById
            // throws NullPointerException, and no view is returned.
            initView(savedInstanceState);
            setListener();
            processLogic(savedInstanceState);
        } else {
            // 复用上次创建的View，先从原来的父控件中移除
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    /**
     * 设置布局，查找控件
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 给控件设置监听器
     */
    protected abstract void setListener();

    /**
     * 处理业务逻辑，加载数据
     */
    protected void processLogic(Bundle savedInstanceState) {
    }

    /**
     * 设置内容布局，在 initView 中调用
     */
    protected void setContentView(@LayoutRes int layoutResID) {
        // Inflated with no parent, so the root element's layout_ attributes are not turned into
        // layout params here.
        mContentView = LayoutInflater.from(mActivity).inflate(layoutResID, null);
    }

    /**
     * 在内容View中查找View，省去强制类型转换
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Only valid after setContentView; before that, mContentView is null.
        return (VT) mContentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager切换页面时调用；View还没创建时由 onResume 负责
        if (mContentView != null && isResumed()) {
            if (isVisibleToUser) {
                onUserVisible();
            } else {
                onUserInVisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages whose hint is false, such as off-screen ViewPager pages, are not reported visible
        // when they resume.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            // Reported before super.onPause, while the fragment still counts as resumed.
            onUserInVisible();
        }
        super.onPause();
    }

    /**
     * 当前页面显示给用户时调用
     */
    public void onUserVisible() {
    }

    /**
     * 当前页面对用户隐藏时调用
     */
    public void onUserInVisible() {
    }
}
