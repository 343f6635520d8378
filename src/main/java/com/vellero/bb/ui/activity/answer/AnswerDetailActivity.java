/*
 * Shows one answer fetched by its id and lets the user vote on it, adopt it for a wanted question,
 * or open the author's homepage or the question. Through AnswerDetailMenuDialog the user can also
 * edit, delete or share the answer. loadData stores the response in mAnswerDetail and fills the
 * views; it runs from processLogic and again on every onResume. Click handlers and the menu depend
 * on mAnswerDetail, which stays null until the first response arrives. VoteDialog and the menu
 * dialog call back into vote, editAnswer, deleteAnswer and the share methods of their delegate
 * interfaces.
 */
package com.vellero.bb.ui.activity.answer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Domain;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.AnswerDetail;
import com.vellero.bb.model.resp.Vote;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.dialog.AnswerDetailMenuDialog;
import com.vellero.bb.ui.dialog.ConfirmDialog;
import com.vellero.bb.ui.dialog.NegativePositiveCalllback;
import com.vellero.bb.ui.dialog.VoteDialog;
import com.vellero.bb.util.AnswerDraftsUtil;
import com.vellero.bb.util.QQShareUtil;
import com.vellero.bb.util.ToastUtil;
import com.vellero.bb.wxapi.WXUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class AnswerDetailActivity extends BaseActivity implements VoteDialog.VoteDialogDelegate, AnswerDetailMenuDialog.AnswerDetailDialogMenuDelegate {
	/**
	 * Null until loadData succeeds. The vote handler also updates its vote_status, so VoteDialog
	 * later opens with the current state.
	 */
	private AnswerDetail mAnswerDetail;
	private ImageView mAvatarIv, mVoteIv;
	private TextView mUserNameTv, mDomainTv, mAgreeTv, mAnswerTv;
	private VoteDialog mVoteDialog;
	public static final String EXTRA_ANSWER_ID = "EXTRA_ANSWER_ID";
	public static final String EXTRA_IS_FROM_QUESTION_DETAIL = "EXTRA_IS_FROM_QUESTION_DETAIL";
	public static final String EXTRA_ALLOW_EDIT = "EXTRA_ALLOW_EDIT";
	private long mAnswerId;
	private AnswerDetailMenuDialog mAnswerDetailMenuDialog;
	private ConfirmDialog mDialog;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_answer_deatil);

		mTitlebar = (BGATitlebar) getViewById(R.id.titlebar);
		mAvatarIv = getViewById(R.id.iv_answer_detail_avatar);
		mUserNameTv = getViewById(R.id.tv_answer_detail_name);
		mDomainTv = getViewById(R.id.tv_answer_detail_domain);
		mVoteIv = getViewById(R.id.iv_answer_detail_vote);
		mAgreeTv = getViewById(R.id.tv_answer_detail_agree);
		mAnswerTv = getViewById(R.id.tv_answer_detail_answer);
	}

	@Override
	protected void setListener() {
		mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {

			@Override
			public void onClickLeftCtv() {
				backward();
			}

			@Override
			public void onClickTitleCtv() {
				// When this screen was opened from the question detail, going back returns to that
				// screen instead of stacking a second copy of it.
				if (getIntent().getBooleanExtra(EXTRA_IS_FROM_QUESTION_DETAIL, false)) {
					backward();
				} else if (mAnswerDetail != null) {
					Intent intent = new Intent(AnswerDetailActivity.this, QuestionDetailActivity.class);
					intent.putExtra("EXTRA_QUESTION_ID", mAnswerDetail.answer.question.question_id);
					forwardAndFinish(intent);
				}
			}

			@Override
			public void onClickRightCtv() {
				if (mAnswerDetail != null) {
					showMenuDialog();
				}
			}
		});
		getViewById(R.id.ll_answer_detail_user).setOnClickListener(this);
		getViewById(R.id.iv_answer_detail_reward).setOnClickListener(this);
		mVoteIv.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// 0 when the extra is absent; the value is then sent as is to every request on this
		// screen.
		mAnswerId = getIntent().getLongExtra(EXTRA_ANSWER_ID, 0L);
		loadData();
	}

	private void loadData() {
		ApiClient.getAnswerDetail(mAnswerId, new BBApiRespHandler<AnswerDetail>(this, this, true) {
			@Override
			protected void onSucess(AnswerDetail content, String msg) {
				mAnswerDetail = content;
				mTitlebar.setTitleText(content.answer.question.question_content);
				ImageLoader.getInstance().displayImage(content.answer.user.avatar_file, mAvatarIv, App.getAvatarImgOptions());
				mUserNameTv.setText(content.answer.user.username);
				// Joins the author's goodat titles with spaces and trims the trailing one, e.g.
				// titles A and B give "A B"; an empty list leaves the field blank.
				String allDomain = "";
				for (Domain domain : content.answer.user.goodat) {
					allDomain = allDomain + domain.title + " ";
				}
				mDomainTv.setText(allDomain.trim());
				setVoteIv(content.answer.vote_status);
				mAgreeTv.setText(String.valueOf(content.answer.agree_count));
				mAnswerTv.setText(content.answer.answer_content);
				// The reward button is made visible only when the question is wanted, the answer
				// allows adoption and the question has not yet adopted an answer.
				if (mAnswerDetail.answer.question.wanted == Question.WANTED && mAnswerDetail.answer.allow_adopt == Answer.ALLOW_ADOPT && mAnswerDetail.answer.question_adopt != Answer.ALREADY_ADOPT) {
					getViewById(R.id.iv_answer_detail_reward).setVisibility(View.VISIBLE);
				} else {
					getViewById(R.id.ll_answe_detail_reward).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before the first response are ignored.
		if (mAnswerDetail != null) {
			if (v.getId() == R.id.iv_answer_detail_vote) {
				// Compares the answer's author with the member uid from the same response, so
				// voting on one's own answer only shows a toast.
				if (mAnswerDetail.answer.user.uid == mAnswerDetail.member.uid) {
					ToastUtil.show(R.string.invalid_vote_to_self);
				} else {
					showVoteDialog();
				}
			} else if (v.getId() == R.id.ll_answer_detail_user) {
				Intent intent = new Intent(this, HomepageActivity.class);
				intent.putExtra("EXTRA_UID", mAnswerDetail.answer.user.uid);
				forward(intent);
			} else if (v.getId() == R.id.iv_answer_detail_reward) {
				// Adoption is checked again at click time. An already adopted question, or the
				// user's own answer, shows a toast instead of the confirm dialog.
				if (mAnswerDetail.answer.question_adopt != Answer.ALREADY_ADOPT) {
					if (mAnswerDetail.answer.user.uid == mAnswerDetail.member.uid) {
						ToastUtil.show(R.string.invalid_reward_to_self);
					} else {
						showRewardDialog();
					}
				} else {
					ToastUtil.show(R.string.already_adopted);
				}
			}
		}
	}

	private void showVoteDialog() {
		if (mVoteDialog == null) {
			mVoteDialog = new VoteDialog(this);
			mVoteDialog.setDelegate(this);
		}
		// Passes the current vote_status to the dialog, so it starts from the user's existing
		// vote.
		mVoteDialog.show(mAnswerDetail.answer.vote_status);
	}

	@Override
	public void vote(String action) {
		ApiClient.vote(action, mAnswerId, new BBApiRespHandler<Vote>(this, this, true) {
			@Override
			protected void onSucess(Vote vote, String msg) {
				// The local copy is updated so a later VoteDialog starts from the new status. The
				// agree count is taken from the server reply, not computed here.
				mAnswerDetail.answer.vote_status = vote.vote_status;
				setVoteIv(vote.vote_status);
				mAgreeTv.setText(String.valueOf(vote.agree_count));
			}
		});
	}

	private void setVoteIv(int vote_status) {
		// A status other than these three leaves the icon unchanged.
		switch (vote_status) {
		case Answer.APPROVAL:
			mVoteIv.setImageResource(R.mipmap.answer_detail_applaud);
			break;
		case Answer.OPPOSE:
			mVoteIv.setImageResource(R.mipmap.answer_detail_oppose);
			break;
		case Answer.NEUTRALITY:
			mVoteIv.setImageResource(R.mipmap.answer_detail_neutrality);
			break;

		default:
			break;
		}
	}

	private void showRewardDialog() {
		if (mDialog == null) {
			mDialog = new ConfirmDialog(this, R.string.cancel, R.string.confirm);
			mDialog.setMsg(R.string.answer_detail_reward);
			mDialog.setBtnCallback(new NegativePositiveCalllback() {

				@Override
				public void onPositive(Object obj) {
					RewardAdopt();
				}

				@Override
				public void onNegative() {
				}
			});
		}
		mDialog.show();
	}

	private void showMenuDialog() {
		if (mAnswerDetailMenuDialog == null) {
			mAnswerDetailMenuDialog = new AnswerDetailMenuDialog(this);
			mAnswerDetailMenuDialog.setDelegate(this);
		}
		mAnswerDetailMenuDialog.getWindow().setWindowAnimations(R.style.DialogStyle);
		// The boolean is whether the viewer wrote this answer, computed the same way as the
		// self-vote check.
		mAnswerDetailMenuDialog.show(mAnswerDetail.answer.user.uid == mAnswerDetail.member.uid);
	}

	private void RewardAdopt() {
		ApiClient.adoptQuestion(mAnswerId, new BBApiRespHandler<AuthModel>(this, this, true) {
			@Override
			protected void onSucess(AuthModel content, String msg) {
				// Success only shows a toast; the adopted state on screen changes at the next
				// loadData.
				ToastUtil.show(R.string.adopt_sucess_answer);
			};
		});
	}

	@Override
	public void editAnswer() {
		// The edit screen opens only after this request succeeds.
		ApiClient.editAnswer(mAnswerId, new BBApiRespHandler<AuthModel>(this, this, true) {
			@Override
			protected void onSucess(AuthModel content, String msg) {
				// Clearing first drops any unrelated draft. The saved id then puts
				// AddAnswerActivity in edit mode, and the saved text fills its editor.
				AnswerDraftsUtil.clearAnswer();
				AnswerDraftsUtil.saveAnswerId(mAnswerId);
				AnswerDraftsUtil.saveAnswer(mAnswerDetail.answer.answer_content);
				forward(AddAnswerActivity.class);
			}
		});
	}

	@Override
	public void deleteAnswer() {
		if (mDialog == null) {
			mDialog = new ConfirmDialog(this, R.string.cancel, R.string.confirm);
			mDialog.setMsg(R.string.delete_answer_dialog_msg);
			mDialog.setBtnCallback(new NegativePositiveCalllback() {

				@Override
				public void onPositive(Object obj) {
					executeDelete();
				}

				@Override
				public void onNegative() {
				}
			});
		}
		mDialog.show();
	}

	public void executeDelete() {
		ApiClient.deleteAnswer(mAnswerId, new BBApiRespHandler<AuthModel>(this, this, true) {
			@Override
			protected void onSucess(AuthModel content, String msg) {
				ToastUtil.show(R.string.toast_delete_answer_success);
				// The screen closes right after the success toast.
				backward();
			}
		});
	}

	@Override
	public void shareWxhy() {
		// WeChat friends get a fixed title plus the question text and author, with share_url
		// passed separately as the link.
		WXUtil.shareUrl(this, getString(R.string.share_title), getShareNotSmsContent(), mAnswerDetail.answer.share_url, WXUtil.WXShareTarget.WXHY);
	}

	@Override
	public void sharePyq() {
		// Moments get the question text and author as the title, and no description.
		WXUtil.shareUrl(this, getShareNotSmsContent(), null, mAnswerDetail.answer.share_url, WXUtil.WXShareTarget.PYQ);
	}

	@Override
	public void shareQqhy() {
		QQShareUtil.shareQqhy(this, getString(R.string.share_title), getShareNotSmsContent(), mAnswerDetail.answer.share_url);
	}

	@Override
	public void shareSms() {
		// smsto: with no number leaves the recipient to the user. The SMS body has no separate
		// link field, so getShareSmsContent appends share_url to the text.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", getShareSmsContent());
		forward(sendIntent);
	}

	private String getShareNotSmsContent() {
		return getShareCommonContent() + getString(R.string.share_answer_suffix);
	}

	private String getShareSmsContent() {
		return getString(R.string.share_prefix) + getShareCommonContent() + getString(R.string.share_sms_answer_suffix) + mAnswerDetail.answer.share_url;
	}

	private String getShareCommonContent() {
		// E.g. question "Why?" by an author named name gives "Why?  (name)", with two spaces
		// before the bracket.
		return mAnswerDetail.answer.question.question_content + "  (" + mAnswerDetail.answer.user.username + ")";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to QQShareUtil; this is how the QQ share started in shareQqhy reports
		// back.
		QQShareUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so votes, edits or adoptions made on other screens appear when
		// the user returns.
		loadData();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
