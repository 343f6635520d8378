/*
 * Stand-in for BGATitlebar of cn.bingoogolapple:bga-titlebar, which is not served. Holds only what
 * the app uses: left, title and right CheckedTextViews set from R.styleable.BGATitlebar, the click
 * delegate, setTitleText and getTitleCtv.
 */
package cn.bingoogolapple.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.vellero.bb.R;

/**
 * 标题栏：左侧按钮、居中标题、右侧按钮，点击回调给 BGATitlebarDelegate
 */
public class BGATitlebar extends RelativeLayout {
    private CheckedTextView mLeftCtv;
    private CheckedTextView mTitleCtv;
    private CheckedTextView mRightCtv;
    private BGATitlebarDelegate mDelegate;

    public BGATitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        mLeftCtv = createCtv(R.color.black_middle, R.dimen.textSize_16);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftCtv, leftLp);

        mRightCtv = createCtv(R.color.black_middle, R.dimen.textSize_16);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightCtv, rightLp);

        mTitleCtv = createCtv(R.color.black_dark, R.dimen.textSize_17);
        mTitleCtv.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTitleCtv, titleLp);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BGATitlebar);
        mTitleCtv.setText(typedArray.getText(R.styleable.BGATitlebar_bgatitlebar_titleText));
        setSide(mLeftCtv, typedArray.getText(R.styleable.BGATitlebar_bgatitlebar_leftText),
                typedArray.getDrawable(R.styleable.BGATitlebar_bgatitlebar_leftDrawable), true);
        setSide(mRightCtv, typedArray.getText(R.styleable.BGATitlebar_bgatitlebar_rightText),
                typedArray.getDrawable(R.styleable.BGATitlebar_bgatitlebar_rightDrawable), false);
        typedArray.recycle();

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate == null) {
                    return;
                }
                if (v == mLeftCtv) {
                    mDelegate.onClickLeftCtv();
                } else if (v == mTitleCtv) {
                    mDelegate.onClickTitleCtv();
                } else {
                    mDelegate.onClickRightCtv();
                }
            }
        };
        mLeftCtv.setOnClickListener(clickListener);
        mTitleCtv.setOnClickListener(clickListener);
        mRightCtv.setOnClickListener(clickListener);
    }

    private CheckedTextView createCtv(int colorResId, int textSizeResId) {
        CheckedTextView ctv = new CheckedTextView(getContext());
        ctv.setGravity(Gravity.CENTER);
        ctv.setSingleLine(true);
        ctv.setEllipsize(TextUtils.TruncateAt.END);
        ctv.setTextColor(getResources().getColor(colorResId));
        ctv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResId));
        int padding = getResources().getDimensionPixelOffset(R.dimen.size_level3);
        ctv.setPadding(padding, 0, padding, 0);
        return ctv;
    }

    /**
     * 设置左侧或右侧按钮的文字和图标，两者都没有时隐藏
     */
    private void setSide(CheckedTextView ctv, CharSequence text, Drawable drawable, boolean isLeft) {
        ctv.setText(text);
        ctv.setCompoundDrawablesWithIntrinsicBounds(isLeft ? drawable : null, null, isLeft ? null : drawable, null);
        ctv.setVisibility(TextUtils.isEmpty(text) && drawable == null ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 标题居中，左右各让出两侧按钮中较宽者的宽度，长标题不会压住按钮
        measureChild(mLeftCtv, widthMeasureSpec, heightMeasureSpec);
        measureChild(mRightCtv, widthMeasureSpec, heightMeasureSpec);
        int sideWidth = Math.max(getShownWidth(mLeftCtv), getShownWidth(mRightCtv));
        LayoutParams titleLp = (LayoutParams) mTitleCtv.getLayoutParams();
        titleLp.leftMargin = sideWidth;
        titleLp.rightMargin = sideWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getShownWidth(View view) {
        return view.getVisibility() == GONE ? 0 : view.getMeasuredWidth();
    }

    public void setDelegate(BGATitlebarDelegate delegate) {
        mDelegate = delegate;
    }

    public void setTitleText(CharSequence text) {
        mTitleCtv.setText(text);
    }

    public void setTitleText(int resId) {
        mTitleCtv.setText(resId);
    }

    /**
     * 标题控件，默认粗体
     */
    public CheckedTextView getTitleCtv() {
        return mTitleCtv;
    }

    /**
     * 标题栏点击回调，按需覆写
     */
    public static class BGATitlebarDelegate {
        public void onClickLeftCtv() {
        }

        public void onClickTitleCtv() {
        }

        public void onClickRightCtv() {
        }
    }
}
