/*
 * Stand-in for the QQ SDK's IUiListener (the QQ SDK is not served).
 */
package com.tencent.tauth;

/**
 * QQ 操作结果回调
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
