package com.vellero.bb.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellero.bb.R;

/**
 * A wheel: a ListView showing about five rows, whose centre row is the selected item. When a drag
 * or fling stops, the row nearest the centre scrolls into it and
 * {@link OnEndFlingListener#onEndFling(TosGallery)} is called. All rows are assumed as tall as the
 * first one.
 */
public class TosGallery extends ListView implements AbsListView.OnScrollListener {
    /**
     * The centre row plus two rows above it and two below.
     */
    private static final int VISIBLE_ITEM_COUNT = 5;
    /**
     * Duration in ms of the snap to the centre.
     */
    private static final int SNAP_DURATION = 200;

    private int mSelectedPosition;
    private int mItemHeight;
    /**
     * 正在把最近的一项滚到中间
     */
    private boolean mSnapping;
    private OnEndFlingListener mOnEndFlingListener;
    private Paint mLinePaint;

    public TosGallery(Context context) {
        super(context);
        init();
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Rows are drawn in the top and bottom padding too; the padding only lets the first and
        // last rows reach the centre.
        setClipToPadding(false);
        setOnScrollListener(this);
        mLinePaint = new Paint();
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_line));
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row height is re-measured from the first adapter item on every measure pass.
        mItemHeight = measureItemHeight(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // For example, 80px rows give 400px when unconstrained; an AT_MOST limit of 300 gives
            // 300.
            height = mItemHeight * VISIBLE_ITEM_COUNT;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, mItemHeight * VISIBLE_ITEM_COUNT);
        }
        // The top of the padded area is the centre row, so setSelectionFromTop(position, 0) centres
        // an item.
        int padding = Math.max(0, (height - mItemHeight) / 2);
        // For example, height 400 and row 80 give 160px padding top and bottom, so the centre row
        // spans y 160 to 240.
        boolean paddingChanged = getPaddingTop() != padding || getPaddingBottom() != padding;
        if (paddingChanged) {
            // setPadding requests another layout, so it is called only when the value changes,
            // which keeps measuring from looping.
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (paddingChanged) {
            // The centre row moved (e.g. the first measure after setSelection), so the selected
            // item is centred again with the new padding.
            setSelectionFromTop(mSelectedPosition, 0);
        }
    }

    /**
     * 用第一项测量行高,没有数据时用40dp
     */
    private int measureItemHeight(int widthMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            // For example, 40dp at density 2 is 80px.
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        // A null convertView makes a fresh view each time; only the first row is measured.
        View item = adapter.getView(0, null, this);
        // Measured the way ListView measures its rows.
        LayoutParams lp = (LayoutParams) item.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                lp == null ? LayoutParams.MATCH_PARENT : lp.width);
        // A fixed row height is used exactly; wrap_content and match_parent let the row measure
        // its own content.
        int childHeightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        item.measure(childWidthSpec, childHeightSpec);
        return item.getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Two lines frame the centre row.
        int top = getPaddingTop();
        // Drawn after the children, so the two lines lie over the rows.
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // A new drag clears the snap state, so the next idle state snaps again.
            mSnapping = false;
        } else if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
            // The row whose top is nearest the top of the padded area is nearest the centre.
            int nearest = 0;
            int distance = Integer.MAX_VALUE;
            for (int i = 0; i < getChildCount(); i++) {
                // d is negative for a row above the centre line. Scrolling by d moves that row's
                // top to the padded top.
                int d = getChildAt(i).getTop() - getPaddingTop();
                // Strict < means that on a tie the upper row wins.
                if (Math.abs(d) < Math.abs(distance)) {
                    distance = d;
                    nearest = i;
                }
            }
            // Set before the snap, so getSelectedItemPosition already reports the target row while
            // it scrolls.
            mSelectedPosition = getFirstVisiblePosition() + nearest;
            // After one snap the listener is called even if the row is still off by a few pixels,
            // so snapping never repeats endlessly.
            if (distance != 0 && !mSnapping) {
                // The snap ends in another idle state, which reports the selection.
                mSnapping = true;
                smoothScrollBy(distance, SNAP_DURATION);
            } else {
                mSnapping = false;
                if (mOnEndFlingListener != null) {
                    // Called once per settle: after the snap, or at once if the row was already
                    // centred.
                    mOnEndFlingListener.onEndFling(this);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 选中并滚动到中间
     */
    @Override
    public void setSelection(int position) {
        // Kept so that a later measure that changes the padding can centre this item again.
        mSelectedPosition = position;
        // Offset 0 from the padded top is the centre row.
        setSelectionFromTop(position, 0);
    }

    /**
     * 中间一行的位置
     */
    @Override
    public int getSelectedItemPosition() {
        // Returns the centred row, not ListView's own selected item.
        return mSelectedPosition;
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    /**
     * 滑动停止并停在某一项时回调
     */
    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }
}
