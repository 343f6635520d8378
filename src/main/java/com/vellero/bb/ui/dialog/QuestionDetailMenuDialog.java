/*
 * Full-screen menu for the question detail screen, with four share actions plus edit, delete and
 * close. Any tap dismisses it first, then the matching delegate method runs if a delegate is set.
 * The backdrop and cancel only dismiss. show(isOwner) shows or hides the edit section each time it
 * opens.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vellero.bb.R;

/**
 * "问题详情"的右上角菜单{@link Dialog}
 */
public class QuestionDetailMenuDialog extends BaseDialog {
	private LinearLayout mEditContainerLl;
	private View mEditLine;
	
	private QuestionDetailDialogMenuDelegate mDelegate;

	public QuestionDetailMenuDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_questiondetail_menu);
		// Full-screen size lets the transparent backdrop receive taps outside the menu.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getViewById(R.id.v_transparent).setOnClickListener(this);
		getViewById(R.id.tv_share_wxhy).setOnClickListener(this);
		getViewById(R.id.tv_share_pyq).setOnClickListener(this);
		getViewById(R.id.tv_share_qqhy).setOnClickListener(this);
		getViewById(R.id.tv_share_sms).setOnClickListener(this);
		getViewById(R.id.tv_edit_question).setOnClickListener(this);
		getViewById(R.id.tv_delete_question).setOnClickListener(this);
		getViewById(R.id.tv_close_question).setOnClickListener(this);
		getViewById(R.id.tv_questiondetail_menu_cancel).setOnClickListener(this);
		mEditLine = getViewById(R.id.v_questiondetail_menu_edit);
		mEditContainerLl = getViewById(R.id.ll_questiondetail_menu_edit);
	}

	@Override
	public void onClick(View v) {
		// Dismisses on every tap before dispatching, whether or not a delegate is set.
		dismiss();

		if (mDelegate != null) {
			switch (v.getId()) {
			case R.id.tv_share_wxhy:
				mDelegate.shareWxhy();
				break;
			case R.id.tv_share_pyq:
				mDelegate.sharePyq();
				break;
			case R.id.tv_share_qqhy:
				mDelegate.shareQqhy();
				break;
			case R.id.tv_share_sms:
				mDelegate.shareSms();
				break;
			case R.id.tv_edit_question:
				mDelegate.editQuestion();
				break;
			case R.id.tv_delete_question:
				mDelegate.deleteQuestion();
				break;
			case R.id.tv_close_question:
				mDelegate.closeQuestion();
				break;
			default:
				break;
			}
		}
	}

	public void setDelegate(QuestionDetailDialogMenuDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * 展示菜单
	 * @param isOwner 问题是否是自己的，是否显示删除按钮和关闭按钮
	 */
	public void show(boolean isOwner) {
		super.show();

		// Toggling on each show lets one dialog instance serve owners and non-owners in turn.
		if (isOwner) {
			mEditLine.setVisibility(View.VISIBLE);
			mEditContainerLl.setVisibility(View.VISIBLE);
		} else {
			mEditLine.setVisibility(View.GONE);
			mEditContainerLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds edit, delete and close callbacks for the question to the share callbacks.
	 */
	public interface QuestionDetailDialogMenuDelegate extends ShareDelegate {
		void editQuestion();

		void deleteQuestion();

		void closeQuestion();
	}
}
