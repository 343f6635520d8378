/*
 * Switches a frame between two child views, an empty page and the real content, so that exactly
 * one of them is visible at a time. The children are looked up once the layout is inflated, and
 * that must happen before either show method is called.
 */
package com.vellero.bb.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellero.bb.R;

/**
 * 数据为空时显示的EmptyView,
 * 必须有且只有两个子控件:第一个是空页面,第二个是实际显示内容的控件
 */
public class EmptyView extends FrameLayout {
    private View mEmptyView;
    private TextView mMsgTv;
    private View mContentView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 布局加载完成后获取子控件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any other child count throws during inflation, so a layout with one or three children
        // fails at once instead of showing the wrong child.
        if (getChildCount() != 2) {
            throw new IllegalStateException(EmptyView.class.getSimpleName() + "必须有且只有两个子控件");
        }
        mEmptyView = getChildAt(0);
        mEmptyView.setVisibility(View.GONE);
        // Null when the empty page has no view with this id; showEmptyView then only swaps
        // visibility.
        mMsgTv = (TextView) mEmptyView.findViewById(R.id.tv_empty_msg);
        mContentView = getChildAt(1);
    }

    /**
     * 显示empty页
     */
    public void showEmptyView(@StringRes int stringRes) {
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        if (mMsgTv != null) {
            mMsgTv.setText(stringRes);
        }
    }

    /**
     * 显示内容页
     */
    public void showContentView() {
        mEmptyView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }
}
