package com.vellero.bb.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.vellero.bb.R;

/**
 * Button that disables itself and counts down 60 seconds before a verification code may be
 * requested again.
 */
public class VCodeButton extends AppCompatButton {

    private static final int MAX_TIME = 60;
    private int mTime = MAX_TIME;
    private Handler mHandler;
    private Runnable mCountDownTask = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the remaining seconds, then decrements; from 60 the text reaches 1
            // after 59 seconds and re-enables one second later, 60 seconds in all.
            if (mTime > 0) {
                setText(mTime + getContext().getString(R.string.reget_vcode_with_second));
                mTime--;
                mHandler.postDelayed(mCountDownTask, 1000);
            } else {
                setText(R.string.reget_vcode);
                setEnabled(true);
            }
        }
    };

    public VCodeButton(Context context) {
        super(context);
    }

    public VCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始计时
     */
    public void startTimeCount() {
        if (mHandler == null) {
            // Created lazily on the main looper, so the countdown task always runs on the UI
            // thread.
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Reset before posting, so a restart begins again from 60.
        mTime = MAX_TIME;
        setEnabled(false);
        mHandler.post(mCountDownTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed screen's button stops counting, so the task no longer holds it.
        if (mHandler != null) {
            mHandler.removeCallbacks(mCountDownTask);
        }
    }
}
