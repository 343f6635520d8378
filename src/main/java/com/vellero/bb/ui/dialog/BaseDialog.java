/*
 * Base class for dialogs. Every instance uses the DialogStyle theme and implements
 * View.OnClickListener, so subclasses can pass themselves to their buttons. getViewById casts
 * findViewById's result to the caller's type.
 */
package com.vellero.bb.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;

import com.vellero.bb.R;

/**
 * 所有对话框的基类，使用 DialogStyle 主题（无标题、透明背景）
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    /**
     * 查找View，省去强制类型转换
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) findViewById(id);
    }
}
