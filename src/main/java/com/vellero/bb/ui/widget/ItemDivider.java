/*
 * RecyclerView decoration that reserves space below each item except the last and draws the
 * divider drawable into that gap. The line is inset on both sides by the parent's padding plus an
 * optional margin. getItemOffsets and onDraw use the same last-item test, so the final item never
 * gets a line beneath it.
 */
package com.vellero.bb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellero.bb.R;

/**
 * RecyclerView的分割线,画在相邻两项之间,左右各缩进{@link #setLeftRightMargin(int)}
 */
public class ItemDivider extends RecyclerView.ItemDecoration {
    private Drawable mDividerDrawable;
    private int mLeftRightMargin;

    public ItemDivider(Context context) {
        mDividerDrawable = ContextCompat.getDrawable(context, R.drawable.layer_list_divider);
    }

    /**
     * 设置分割线左右边距
     *
     * @param leftRightMargin 单位px
     */
    public void setLeftRightMargin(int leftRightMargin) {
        // The value is in pixels and is used on the next draw.
        mLeftRightMargin = leftRightMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item but the last keeps room for the line under it.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            // The gap equals the drawable's intrinsic height, which onDraw reuses as the line's
            // height.
            outRect.set(0, 0, 0, mDividerDrawable.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftRightMargin;
        // For example, width 1080, no padding and a 30 px margin give a line from 30 to 1050.
        int right = parent.getWidth() - parent.getPaddingRight() - mLeftRightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This is the same last-item test as in getItemOffsets, so no line is drawn where no
            // gap was reserved.
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line attached to an item while it animates.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            mDividerDrawable.setBounds(left, top, right, top + mDividerDrawable.getIntrinsicHeight());
            mDividerDrawable.draw(c);
        }
    }
}
