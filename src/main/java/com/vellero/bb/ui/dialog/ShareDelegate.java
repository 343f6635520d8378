/*
 * Share callbacks that the menu dialogs forward their share taps to.
 */
package com.vellero.bb.ui.dialog;

public interface ShareDelegate {
	void shareWxhy();
	void sharePyq();
	void shareQqhy();
	void shareSms();
}
