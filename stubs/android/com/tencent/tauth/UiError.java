/*
 * Stand-in for the QQ SDK's UiError (the QQ SDK is not served).
 */
package com.tencent.tauth;

/**
 * QQ 操作错误信息
 */
public class UiError {
}
