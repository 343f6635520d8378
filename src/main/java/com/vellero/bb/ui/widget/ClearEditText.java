/*
 * Text field that shows a clear icon in the right compound-drawable slot only while it has focus
 * and holds text. updateClearIcon runs from init, on every text change and on every focus change,
 * so the icon follows both. Releasing a touch over that slot empties the text, which fires the
 * text watcher and removes the icon.
 */
package com.vellero.bb.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vellero.bb.R;

/**
 * 有内容且获得焦点时在右侧显示清除按钮的输入框,点击清除按钮清空内容
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_clear_edit_text);
        // Bounds must be set here because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, uses the bounds the drawable already has.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the icon appears with the first character and disappears
                // when the text becomes empty.
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap released inside the right drawable's area empties the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area lies between the outer edge of the drawable-plus-padding zone and the
            // inner edge of the plain right padding. For example, width 400, total right padding
            // 60 and right padding 10 give an x between 340 and 390.
            if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        // The event still goes to the superclass, so cursor and focus handling run as usual.
        return super.onTouchEvent(event);
    }

    /**
     * 有内容且有焦点时显示清除按钮,其余位置的图标保持不变
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged.
        Drawable right = hasFocus() && length() > 0 ? mClearDrawable : null;
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
