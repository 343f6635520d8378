/*
 * Serves as both the Volley success and the error listener for string responses. It can log each
 * raw result under one global debug flag before passing it to the subclass's handleResponse or
 * handleError. The tag given at construction is returned by getTag, which OKVolley copies onto the
 * request.
 */
package com.vellero.netengine;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * Volley请求结果处理基类：同一个对象既是成功回调又是失败回调，以请求发起者作为请求的tag
 */
public abstract class VolleyRespHandler implements VolleyRespListener<String> {

    private static final String TAG = "VolleyRespHandler";

    /**
     * 为true时打印原始响应和网络错误
     */
    private static boolean sIsDebug;

    private final Object mTag;

    /**
     * @param tag 请求发起者，用作请求的tag
     */
    public VolleyRespHandler(Object tag) {
        mTag = tag;
    }

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void onResponse(String response) {
        if (sIsDebug) {
            // Logging happens before parsing, so the raw text is visible even when parsing later
            // fails.
            Log.d(TAG, "response: " + response);
        }
        handleResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (sIsDebug) {
            // The error is also passed as a throwable, so its stack trace appears in the log.
            Log.d(TAG, "error: " + error, error);
        }
        handleError(error);
    }

    /**
     * 解析并分发原始响应
     */
    protected abstract void handleResponse(String response);

    /**
     * 分发网络错误
     */
    protected abstract void handleError(VolleyError error);
}
