/*
 * Base class for activities. onCreate stores the class's simple name as TAG, registers the
 * activity with the App singleton, and then calls initView, setListener and processLogic in that
 * order. Subclasses must therefore set the layout and assign mTitlebar in initView before
 * setListener uses them. Navigation helpers pair startActivity or finish with a fixed forward or
 * backward transition. A single lazily created ProgressDialog serves as the loading indicator.
 * onDestroy dismisses that dialog and unregisters the activity, mirroring the registration in
 * onCreate.
 */
package com.vellero.bb.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;

/**
 * 所有Activity的基类：模板方法 initView → setListener → processLogic，界面跳转及其动画，加载对话框
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG;
    protected App mApp;
    /**
     * 标题栏，由子类在 initView 中赋值
     */
    protected BGATitlebar mTitlebar;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        mApp = App.getInstance();
        // This registration is undone in onDestroy, so the two calls must stay paired.
        mApp.addActivity(this);

        // Order matters: setListener needs the views that initView found, and processLogic runs
        // last so it fills views that already have their listeners.
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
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
     * This empty default lets subclasses register the activity as a click listener and override
     * this only when they handle clicks.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 查找View，省去强制类型转换
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (VT) findViewById(id);
    }

    /**
     * 跳转到下一个界面
     */
    public void forward(Class<?> cls) {
        forward(new Intent(this, cls));
    }

    /**
     * 跳转到下一个界面
     */
    public void forward(Intent intent) {
        startActivity(intent);
        // overridePendingTransition applies to the transition just requested, so it must come
        // right after startActivity.
        executeForwardAnim();
    }

    /**
     * 跳转到下一个界面并关闭当前界面
     */
    public void forwardAndFinish(Class<?> cls) {
        forwardAndFinish(new Intent(this, cls));
    }

    /**
     * 跳转到下一个界面并关闭当前界面
     */
    public void forwardAndFinish(Intent intent) {
        // The next screen starts with the forward animation before this one finishes.
        forward(intent);
        finish();
    }

    /**
     * 关闭当前界面，回到上一个界面
     */
    public void backward() {
        finish();
        // Called after finish so that the backward animation replaces the default closing
        // transition.
        executeBackwardAnim();
    }

    /**
     * 以返回的动画打开指定界面并关闭当前界面
     */
    public void backwardAndFinish(Class<?> cls) {
        // Opens cls with the backward animation rather than the forward one. LoginActivity uses
        // this to return to WelcomeActivity, which was finished earlier.
        startActivity(new Intent(this, cls));
        finish();
        executeBackwardAnim();
    }

    /**
     * 前进动画：新界面从右侧进入
     */
    protected void executeForwardAnim() {
        overridePendingTransition(R.anim.activity_forward_enter, R.anim.activity_forward_exit);
    }

    /**
     * 返回动画：上一个界面从左侧进入
     */
    private void executeBackwardAnim() {
        overridePendingTransition(R.anim.activity_backward_enter, R.anim.activity_backward_exit);
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog(@StringRes int msgResId) {
        // The dialog is created once and reused, so later calls only change its message, even
        // while it is showing.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            // Touches outside the dialog do not dismiss it; only dismissLoadingDialog or the
            // dialog's own handling closes it.
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(getString(msgResId));
        mLoadingDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so it does not outlive the activity's window.
        dismissLoadingDialog();
        mApp.removeActivity(this);
        super.onDestroy();
    }
}
