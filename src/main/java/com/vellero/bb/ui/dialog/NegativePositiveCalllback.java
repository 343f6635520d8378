/*
 * Callback for ConfirmDialog's two buttons. onPositive receives an argument from the dialog.
 */
package com.vellero.bb.ui.dialog;

/**
 * 确认对话框点击后的回调
 */
public interface NegativePositiveCalllback {
	void onNegative();
	void onPositive(Object obj);
}
