/*
 * Lets the user write a new answer to a question or rewrite an existing one, with the text kept as
 * a draft in AnswerDraftsUtil. processLogic fills the editor from the draft. A nonzero draft
 * answer id switches the title to edit mode and makes the right title button send the edit request
 * instead of the add request. While the screen is resumed, a Timer posts to the main-thread
 * Handler every 30 seconds so the current text is saved as a draft, and leaving with Back either
 * saves or clears the draft.
 */
package com.vellero.bb.ui.activity.answer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.resp.AddAnswer;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.dialog.ConfirmDialog;
import com.vellero.bb.ui.dialog.NegativePositiveCalllback;
import com.vellero.bb.util.AnswerDraftsUtil;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class AddAnswerActivity extends BaseActivity {
	/**
	 * When true, onResume does not start the periodic draft save; it defaults to false when
	 * absent.
	 */
	public static final String EXTRA_DRAFT_ANDSWER = "EXTRA_DRAFT_ANDSWER";
	public static final String IF_WANTED = "IF_WANTED";
	public static final String IF_ADOPTED = "IF_ADOPTED";
	private long mAddWant;
	private long mAddAdopted;
	private EditText mAnswerEt;
	private ConfirmDialog mRewardhintDialog;
	private	Timer timer = null;
	private	TimerTask timerTask = null;
	/**
	 * Built on the thread that constructs the activity, so saveAnswer runs on the UI thread even
	 * though the Timer fires on its own thread; message 1 is the only one handled.
	 */
	private Handler mHanler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				saveAnswer();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addanswer);
		mTitlebar = getViewById(R.id.titlebar);
		mAnswerEt = getViewById(R.id.et_addanswer_answer);
		mAddWant = getIntent().getLongExtra(IF_WANTED, 0);
	}

	@Override
	protected void setListener() {
		mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {

			@Override
			public void onClickLeftCtv() {
				onBackPressed();
			}

			@Override
			public void onClickRightCtv() {
				// AnswerDetailActivity.editAnswer stores a nonzero id before opening this screen,
				// so a nonzero id means edit mode; otherwise a new answer is posted.
				if (AnswerDraftsUtil.getAnswerId() != 0) {
					editAnswer();
				} else {
					addAnswer();
				}
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		if (AnswerDraftsUtil.getAnswerId() != 0) {
			mTitlebar.setTitleText(R.string.edit_answer);
		}
		mAnswerEt.setText(AnswerDraftsUtil.getAnswer());
		mAnswerEt.setSelection(mAnswerEt.getText().length());
	}

	private void addAnswer() {
		final String answer = mAnswerEt.getText().toString().trim();
		// When the pattern check rejects the trimmed text, nothing is sent and the keyboard stays
		// open.
		if (PatternUtil.checkAnswer(answer)) {
			KeyboardUtil.closeKeyboard(this);
			ApiClient.addAnswer(AnswerDraftsUtil.getAnswerQuestionId(), answer, new BBApiRespHandler<AddAnswer>(this, this, true) {
				@Override
				protected void onSucess(AddAnswer content, String msg) {
					// The draft is cleared only after the server accepts the answer, so a failed
					// request keeps it. The returned answer_id then opens the detail screen and
					// this one finishes.
					AnswerDraftsUtil.clearAnswer();
					Intent intent = new Intent(mActivity, AnswerDetailActivity.class);
					intent.putExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, content.answer_id);
					forwardAndFinish(intent);
				}
			});
		}
	}

	private void RewardMenuDialog(){
		if (mRewardhintDialog == null) {
			mRewardhintDialog = new ConfirmDialog(this, R.string.cancel, R.string.confirm);
			mRewardhintDialog.setMsg(R.string.addanswer_reward_hint);
			mRewardhintDialog.setBtnCallback(new NegativePositiveCalllback() {

				@Override
				public void onPositive(Object obj) {
					addAnswer();
				}

				@Override
				public void onNegative() {
				}
			});
		}
		mRewardhintDialog.show();
	}

	private void editAnswer() {
		final String answerContent = mAnswerEt.getText().toString().trim();
		if (PatternUtil.checkAnswer(answerContent)) {
			KeyboardUtil.closeKeyboard(this);
			ApiClient.saveAnswer(AnswerDraftsUtil.getAnswerId(), answerContent, new BBApiRespHandler<AuthModel>(this, this, true) {
				@Override
				protected void onSucess(AuthModel content, String msg) {
					// Back on AnswerDetailActivity, its onResume reloads the answer, so the edited
					// text appears there.
					AnswerDraftsUtil.clearAnswer();
					backward();
				}
			});
		}
	}

	private void saveAnswer() {
		String answer = mAnswerEt.getText().toString().trim();
		// Blank text is skipped so it never overwrites a stored draft; every save shows a toast,
		// so a non-empty editor toasts on each tick.
		if (!TextUtils.isEmpty(answer)) {
			AnswerDraftsUtil.saveAnswer(answer);
			ToastUtil.show(R.string.cache_draft_box);
		}
	}

	@Override
	public void onBackPressed() {
		String answer = mAnswerEt.getText().toString().trim();
		// Unlike the timed save, an empty editor here clears the draft, so backing out of a
		// blanked answer leaves no draft behind.
		if (!TextUtils.isEmpty(answer)) {
			AnswerDraftsUtil.saveAnswer(answer);
			ToastUtil.show(R.string.cache_draft_box);
		} else {
			AnswerDraftsUtil.clearAnswer();
		}
		backward();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!getIntent().getBooleanExtra(EXTRA_DRAFT_ANDSWER, false)){
			startTimer();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stopping in onPause pairs with starting in onResume. Both fields are nulled, so the next
		// resume builds a fresh Timer and TimerTask. A cancelled Timer cannot be scheduled again.
		stopTimer();
	}

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					mHanler.sendMessage(msg);
				}
			};
		}
		if (timer != null && timerTask != null) {
			// With delay 0 and period 30*1000 ms, the first save fires right after resume, then
			// again at 30 s, 60 s and so on until stopTimer cancels it.
			timer.schedule(timerTask, 0, 30*1000);
		}
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			// A TimerTask that was scheduled once cannot be scheduled again, so it is dropped
			// along with the Timer.
			timerTask.cancel();
			timerTask = null;
		}
	}
}
