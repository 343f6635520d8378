/*
 * Banner that pages through image URLs in a ViewPager, with a row of dot indicators laid over the
 * bottom centre; both children are created in the constructor. setImageResources replaces the URL
 * list and listener, rebuilds one dot per URL and sets a new adapter whose pages ask the listener
 * to load each image and report clicks. startImageCycle and pushImageCycle start and stop a
 * repeating main-thread task that advances one page every CYCLE_DELAY milliseconds and wraps from
 * the last page to the first. Swipes and timer moves both recolour the dots through the
 * page-change listener.
 */
package com.vellero.bb.ui.widget.wheelview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellero.bb.R;

import java.util.ArrayList;

/**
 * 自动轮播的广告图:ViewPager加底部圆点指示器,子控件在代码中创建
 */
public class ImageCycleView extends FrameLayout {
    /**
     * 自动翻页间隔,毫秒
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLl;
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ImageCycleViewListener mListener;
    /**
     * Bound to the main looper, so the cycle task runs on the thread that may touch the ViewPager.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // Keeps ticking while started, so pages set after startImageCycle also advance.
            int count = mImageUrls.size();
            // With zero or one image there is nothing to advance, but the task still reschedules.
            // For example, 3 images on page 2 give (2 + 1) % 3 = 0, the first page.
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            // Posting itself again makes the task repeat until removeCallbacks is called.
            mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorLl = new LinearLayout(context);
        mIndicatorLl.setOrientation(LinearLayout.HORIZONTAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.size_level1);
        mIndicatorLl.setPadding(padding, padding, padding, padding);
        addView(mIndicatorLl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for both swipes and timer moves, so the dots always follow the current
                // page.
                selectIndicator(position);
            }
        });
    }

    /**
     * 设置要轮播的图片
     *
     * @param imageUrls 图片地址
     * @param listener  负责加载图片和处理点击
     */
    public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
        // The list is kept, not copied; the adapter and the cycle task read its size and items
        // later.
        mImageUrls = imageUrls;
        mListener = listener;

        mIndicatorLl.removeAllViews();
        // One size serves as the dot diameter and, halved, as each side margin. For example, 10 px
        // gives 10 px dots with 5 px margins, so 10 px between neighbours.
        int size = getResources().getDimensionPixelOffset(R.dimen.size_level1);
        for (int i = 0; i < mImageUrls.size(); i++) {
            View indicator = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            mIndicatorLl.addView(indicator, lp);
        }

        mViewPager.setAdapter(new ImageCycleAdapter());
        // Marks the first dot, the page a newly set adapter starts on.
        selectIndicator(0);
    }

    /**
     * 开始自动轮播
     */
    public void startImageCycle() {
        // Removing first means repeated calls restart the delay instead of running two chains of
        // ticks.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    /**
     * 停止自动轮播
     */
    public void pushImageCycle() {
        // Only stops the timer; the current page and the dots stay as they are.
        mHandler.removeCallbacks(mCycleTask);
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < mIndicatorLl.getChildCount(); i++) {
            // A new oval is built for each dot on every change: the one at position gets the
            // highlight colour and the rest are white.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(getContext(), i == position ? R.color.orange_light_normal : R.color.white));
            mIndicatorLl.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private class ImageCycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the ImageView itself, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per page, so each image reports its own index.
                    mListener.onImageClick(position, v);
                }
            });
            container.addView(imageView);
            // Pages call the listener as they are created, and setImageResources assigns the
            // listener before setting the adapter.
            mListener.displayImage(mImageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that ViewPager no longer keeps; the page is created again through
            // instantiateItem if needed.
            container.removeView((View) object);
        }
    }

    /**
     * 图片加载和点击回调
     */
    public interface ImageCycleViewListener {
        /**
         * 把imageURL的图片加载到imageView
         */
        void displayImage(String imageURL, ImageView imageView);

        /**
         * 点击了第position张图片
         */
        void onImageClick(int position, View imageView);
    }
}
