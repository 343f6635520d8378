/*
 * Two-button confirmation dialog whose message and callback are set by chained setters before
 * show. A tap on either button reports to the callback, if one is set, and then dismisses the
 * dialog.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellero.bb.R;

/**
 * 展示消息等信息，用于确认操作的{@link Dialog}
 * 
 */
public class ConfirmDialog extends BaseDialog {
	private NegativePositiveCalllback mNegativePositiveCalllback;
	private String mMsg;

	private TextView mMsgTv;

	public ConfirmDialog(Context context, int negativeResId, int positiveResId) {
		// Resolves the two string resources and hands off to the string constructor.
		this(context, context.getString(negativeResId), context.getString(positiveResId));
	}

	public ConfirmDialog(Context context, String negative, String positive) {
		super(context);
		setContentView(R.layout.dialog_confirm);
		Button positiveBtn = (Button) findViewById(R.id.btn_dialog_positive);
		Button negativeBtn = (Button) findViewById(R.id.btn_dialog_negative);
		mMsgTv = (TextView) findViewById(R.id.tv_confirm_msg);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		positiveBtn.setText(positive);
		negativeBtn.setText(negative);
	}

	@Override
	public void onClick(View v) {
		if (mNegativePositiveCalllback != null) {
			if (v.getId() == R.id.btn_dialog_positive) {
				// The positive callback always gets an empty string as its argument.
				mNegativePositiveCalllback.onPositive("");
			} else if (v.getId() == R.id.btn_dialog_negative) {
				mNegativePositiveCalllback.onNegative();
			}
		}
		dismiss();
	}
	
	public ConfirmDialog setMsg(String msg) {
		// The message is only stored here. The text view is updated in show(), so a message set
		// while the dialog is open appears at the next show.
		mMsg = msg;
		return this;
	}
	
	public ConfirmDialog setMsg(int msgResId) {
		mMsg = getContext().getString(msgResId);
		return this;
	}
	
	public ConfirmDialog setBtnCallback(NegativePositiveCalllback negativePositiveCalllback) {
		mNegativePositiveCalllback = negativePositiveCalllback;
		return this;
	}

	@Override
	public void show() {
		mMsgTv.setText(mMsg);
		
		super.show();
	}
}
