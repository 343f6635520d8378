/*
 * Stand-in for BGASwipeItemLayout of cn.bingoogolapple:bga-swipeitemlayout, which is not served.
 * Holds only what the app uses: a row whose top view slides left to show the view under it, the
 * delegate, setSwipeAble, close and closeWithAnim.
 */
package cn.bingoogolapple.swipeitemlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 可左滑的列表项：第一个子控件是底部控件（靠右，如删除按钮），第二个子控件是顶部控件（整行）。
 * 向左拖动顶部控件露出底部控件，松手时超过一半则打开，否则关闭。
 */
public class BGASwipeItemLayout extends FrameLayout {
    private View mBottomView;
    private View mTopView;
    private BGASwipeItemLayoutDelegate mDelegate;
    private boolean mSwipeAble = true;
    private boolean mOpened;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private int mTouchSlop;
    private ValueAnimator mAnimator;

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBottomView = getChildAt(0);
        mTopView = getChildAt(1);
        mBottomView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 底部控件保持自身宽度，高度与整行一致
        mBottomView.measure(MeasureSpec.makeMeasureSpec(mBottomView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        mBottomView.layout(width - mBottomView.getMeasuredWidth(), 0, width, mBottomView.getMeasuredHeight());
        mTopView.layout(0, 0, width, mTopView.getMeasuredHeight());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // 让外层 ViewPager 把能打开或关闭本项的横向拖动交给本项
        return mSwipeAble && (direction > 0 ? mTopView.getTranslationX() > -mBottomView.getWidth()
                : mTopView.getTranslationX() < 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeAble) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // 打开时点在顶部控件上的手势由本项处理（点击即关闭）
                return mTopView.getTranslationX() < 0 && ev.getX() < getWidth() + mTopView.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return startDragIfNeeded(ev);
        }
        return false;
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                && canScrollHorizontally((int) -dx)) {
            mDragging = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            if (mTopView.getTranslationX() == 0 && mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutStartOpen(this);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeAble) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfNeeded(ev)) {
                    moveTo(mTopView.getTranslationX() + ev.getX() - mLastX);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    settle();
                } else if (mTopView.getTranslationX() < 0) {
                    closeWithAnim();
                } else {
                    performTopClick();
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle();
                }
                mDragging = false;
                break;
        }
        return true;
    }

    /**
     * 顶部控件自身不处理点击时，轻触当作列表项点击
     */
    private void performTopClick() {
        if (getParent() instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) getParent();
            int position = adapterView.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
            }
        } else {
            mTopView.performClick();
        }
    }

    private void settle() {
        animateTo(-mTopView.getTranslationX() > mBottomView.getWidth() / 2f ? -mBottomView.getWidth() : 0);
    }

    private void animateTo(float translationX) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mTopView.getTranslationX(), translationX);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * 移动顶部控件，完全打开或完全关闭时回调 delegate
     */
    private void moveTo(float translationX) {
        translationX = Math.max(-mBottomView.getWidth(), Math.min(0, translationX));
        mTopView.setTranslationX(translationX);
        mBottomView.setVisibility(translationX == 0 ? INVISIBLE : VISIBLE);
        if (translationX == -mBottomView.getWidth() && !mOpened) {
            mOpened = true;
            if (mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutOpened(this);
            }
        } else if (translationX == 0 && mOpened) {
            mOpened = false;
            if (mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutClosed(this);
            }
        }
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 是否允许滑动
     */
    public void setSwipeAble(boolean swipeAble) {
        mSwipeAble = swipeAble;
    }

    /**
     * 立即关闭，不回调 delegate
     */
    public void close() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mOpened = false;
        mTopView.setTranslationX(0);
        mBottomView.setVisibility(INVISIBLE);
    }

    /**
     * 带动画关闭，关闭后回调 onBGASwipeItemLayoutClosed
     */
    public void closeWithAnim() {
        if (mTopView.getTranslationX() < 0) {
            animateTo(0);
        }
    }

    public interface BGASwipeItemLayoutDelegate {
        /**
         * 完全打开时
         */
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        /**
         * 完全关闭时
         */
        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        /**
         * 从关闭状态开始拖动时
         */
        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }
}
