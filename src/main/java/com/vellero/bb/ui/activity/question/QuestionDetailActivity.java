/*
 * Shows one question with its answers page by page, and lets the user answer it, open an answer or
 * its author's homepage, swipe to delete their own answer, and edit, delete, close or share the
 * question from the titlebar menu. A pull refresh always fetches page 1, fills the header views
 * and replaces the adapter's rows; loading more fetches the next page and appends its rows. Each
 * response is stored in mQuestionDetail, which the click handlers, menu actions, share texts and
 * AnswerAdapter.fillData all read. The titlebar menu opens only after a load has filled
 * mQuestionDetail, because every menu action reads it.
 */
package com.vellero.bb.ui.activity.question;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.QuestionDetail;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.answer.AddAnswerActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;
import com.vellero.bb.ui.dialog.ConfirmDialog;
import com.vellero.bb.ui.dialog.NegativePositiveCalllback;
import com.vellero.bb.ui.dialog.QuestionDetailMenuDialog;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.AnswerDraftsUtil;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.BusinessUtil;
import com.vellero.bb.util.QQShareUtil;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.vellero.bb.util.ToastUtil;
import com.vellero.bb.wxapi.WXUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QuestionDetailActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener, AdapterView.OnItemClickListener, QuestionDetailMenuDialog.QuestionDetailDialogMenuDelegate {

    /**
     * Read as a long in processLogic; when the extra is missing, question_id becomes 0.
     */
    public static final String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
    public static final String EXTRA_QUESTION_FIELD = "EXTRA_QUESTION_FIELD";

    private BGARefreshLayout mRefreshLayout;
    private TextView mQuestionTitleTv;
    private TextView mQuestionDescTv;
    private ListView mAnswerLv;
    private EmptyView mEmptyView;
    private TextView mDomain1Tv;
    private TextView mDomain2Tv;
    private TextView mDomain3Tv;
    private ConfirmDialog mDeleteDialog;
    /** 删除自己回答的确认框，与删除问题的分开 */
    private ConfirmDialog mAnswerDeleteDialog;
    private ConfirmDialog mCloseDialog;
    private AnswerAdapter mAnswerAdapter;

    /**
     * Set once from the launching intent and sent with every request this screen makes: load,
     * edit, delete, close and the answer draft.
     */
    private long question_id;

    /**
     * Hint shown below the header when the question has no answers. It is inflated in initView but
     * attached only by the refresh's onFinish.
     */
    private View mFooterView;


    /**
     * Read by AnswerAdapter in fillData. It holds the last page received, not every answer loaded
     * so far.
     */
    private QuestionDetail mQuestionDetail;
    /**
     * Created on first use in showMenuDialog and reused afterwards; this activity is its delegate
     * for every menu action.
     */
    private QuestionDetailMenuDialog mQuestionDetailMenuDialog;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question_detail);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTitlebar = getViewById(R.id.titlebar);
        mEmptyView = getViewById(R.id.emptyview);

        mAnswerLv = getViewById(R.id.lv_question_detail_answer);
        View headerView = View.inflate(QuestionDetailActivity.this, R.layout.header_question_detail, null);
        // The header takes list position 0, so ListView positions are one ahead of adapter indexes
        // (see onItemClick).
        mAnswerLv.addHeaderView(headerView);

        mRefreshLayout = getViewById(R.id.refresh_question_detail_answer);

        mDomain1Tv = getViewById(R.id.tv_question_detail_domain1);
        mDomain2Tv = getViewById(R.id.tv_question_detail_domain2);
        mDomain3Tv = getViewById(R.id.tv_question_detail_domain3);

        mQuestionTitleTv = getViewById(R.id.tv_question_detail_title);
        mQuestionDescTv = getViewById(R.id.tv_question_detail_desc);
        // Inflated without a parent so it can be added and removed as a list footer later.
        mFooterView = layoutInflater.inflate(R.layout.question_detail_hint, null);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }

            @Override
            public void onClickRightCtv() {
                // Before the first successful load the menu stays closed, since the menu and share
                // actions read mQuestionDetail.
                if (null != mQuestionDetail) {
                    showMenuDialog();
                }
            }
        });

        mAnswerLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger scroll closes any row whose delete button is swiped open.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    mAnswerAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        getViewById(R.id.btn_question_detail_addAnswer).setOnClickListener(this);

        mRefreshLayout.setDelegate(this);

        // The adapter is built here but attached to the list in processLogic, after the header has
        // been added.
        mAnswerAdapter = new AnswerAdapter();
        mAnswerAdapter.setOnItemChildClickListener(this);
        mAnswerLv.setOnItemClickListener(this);
    }


    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));
        // The header was added in initView, before this call; older Android versions reject
        // addHeaderView once an adapter is set.
        mAnswerLv.setAdapter(mAnswerAdapter);
        question_id = getIntent().getLongExtra(EXTRA_QUESTION_ID, 0L);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_question_detail_addAnswer) {
            // A tap before the first load does nothing. The button is also disabled after a load
            // when if_answered is 1, so the toast below covers only a stale state.
            if (null != mQuestionDetail && null != mQuestionDetail.question) {
                if (mQuestionDetail.question.if_answered == 1) {
                    ToastUtil.show(R.string.toast_had_answer);
                } else {
                    // Drops any earlier answer draft and records this question's id before
                    // AddAnswerActivity opens.
                    AnswerDraftsUtil.clearAnswer();
                    AnswerDraftsUtil.saveAnswerQuestionId(question_id);
                    // Only a wanted question whose adoption is unfinished passes IF_WANTED; every
                    // other question opens the page without extras.
                    if (mQuestionDetail.question.wanted == Question.WANTED && mQuestionDetail.question.adopted == Question.UNFINISH_ADAPTED) {
                        Intent intent = new Intent(this, AddAnswerActivity.class);
                        intent.putExtra("IF_WANTED", mQuestionDetail.question.wanted);
                        forward(intent);
                    } else {
                        forward(AddAnswerActivity.class);
                    }
                }
            }
        } else if (v.getId() == R.id.btn_empty_refresh) {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the screen reloads page 1; onResume starts a refresh as well.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Always page 1; setDatas below replaces the rows, so any pages added by loading more are
        // dropped.
        ApiClient.getQuestionDetail(1, question_id, new BBApiRespHandler<QuestionDetail>(this, this, true) {
            @Override
            protected void onSucess(QuestionDetail content, String msg) {
                mQuestionDetail = content;

                // Once answers exist, the hint footer added by an earlier empty load is removed
                // and the one-pixel divider restored.
                if (mQuestionDetail.question.answer_count != 0 && mAnswerLv.getFooterViewsCount() != 0) {
                    mAnswerLv.removeFooterView(mFooterView);
                    mAnswerLv.setDivider(getResources().getDrawable(R.drawable.layer_list_divider));
                    mAnswerLv.setDividerHeight(1);
                }
                mQuestionTitleTv.setText(mQuestionDetail.question.question_content);
                // The description view is shown only when the text is non-empty, and hidden again
                // when an edit removed it.
                if (!TextUtils.isEmpty(mQuestionDetail.question.question_detail)) {
                    mQuestionDescTv.setVisibility(View.VISIBLE);
                    mQuestionDescTv.setText(mQuestionDetail.question.question_detail);
                } else {
                    mQuestionDescTv.setVisibility(View.GONE);
                }

                // Only the first three fields get a label. Any further fields are skipped; labels
                // of fields an edit removed are hidden.
                mDomain1Tv.setVisibility(View.GONE);
                mDomain2Tv.setVisibility(View.GONE);
                mDomain3Tv.setVisibility(View.GONE);
                for (int i = 0; i < mQuestionDetail.question.field.size(); i++) {
                    String topicTitle = mQuestionDetail.question.field.get(i).title;
                    if (i == 0) {
                        mDomain1Tv.setVisibility(View.VISIBLE);
                        mDomain1Tv.setText(topicTitle);
                    } else if (i == 1) {
                        mDomain2Tv.setVisibility(View.VISIBLE);
                        mDomain2Tv.setText(topicTitle);
                    } else if (i == 2) {
                        mDomain3Tv.setVisibility(View.VISIBLE);
                        mDomain3Tv.setText(topicTitle);
                    }
                }
                // The titlebar shows the total answer count, not the number of rows loaded.
                mTitlebar.setTitleText(String.format(getString(R.string.param_answer_count), mQuestionDetail.question.answer_count));
                mAnswerAdapter.setDatas(mQuestionDetail.question.answer.list);

                // The add-answer button is grayed and disabled once the user has answered, and
                // re-enabled on a later load that says otherwise.
                if (null != mQuestionDetail && mQuestionDetail.question.if_answered == 1) {
                    getViewById(R.id.btn_question_detail_addAnswer).setBackgroundColor(getResources().getColor(R.color.gray_line));
                    getViewById(R.id.btn_question_detail_addAnswer).setEnabled(false);
                }else{
                    getViewById(R.id.btn_question_detail_addAnswer).setBackgroundColor(getResources().getColor(R.color.orange_light_normal));
                    getViewById(R.id.btn_question_detail_addAnswer).setEnabled(true);
                }
            }

            @Override
            protected void onFinish() {
                mRefreshLayout.endRefreshing();
                // Runs on failure as well as success. With zero answers it shows the hint footer
                // at most once and hides the dividers. The hint is not an answer, so a tap on it
                // opens nothing.
                if (null != mQuestionDetail && 0 == mQuestionDetail.question.answer_count) {
                    if (0 == mAnswerLv.getFooterViewsCount()) {
                        mAnswerLv.addFooterView(mFooterView, null, false);
                    }
                    mAnswerLv.setDivider(null);
                }
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returns true only when a request was sent; otherwise it shows a toast and returns false,
        // so the layout does not stay in loading state.
        boolean isLoadingMore = false;
        if (null != mQuestionDetail && null != mQuestionDetail.question && null != mQuestionDetail.question.answer
                && mQuestionDetail.question.answer.current_page < mQuestionDetail.question.answer.max_page) {
            // With current_page 2 and max_page 3 this requests page 3; with current_page 3 and
            // max_page 3 it falls to the toast instead.
            ApiClient.getQuestionDetail(mQuestionDetail.question.answer.current_page + 1, question_id, new BBApiRespHandler<QuestionDetail>(this, this, false) {
                @Override
                protected void onSucess(QuestionDetail content, String msg) {
                    // The stored page now carries the new current_page, which the next load-more
                    // call compares with max_page.
                    mQuestionDetail = content;
                    mTitlebar.setTitleText(String.format(getString(R.string.param_answer_count), mQuestionDetail.question.answer_count));
                    mAnswerAdapter.addMoreDatas(mQuestionDetail.question.answer.list);
                }

                @Override
                protected void onFinish() {
                    mRefreshLayout.endLoadingMore();
                }
            });
            isLoadingMore = true;
        } else {
            ToastUtil.show(R.string.no_more_data);
        }
        return isLoadingMore;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, final int position) {
        // The position is used directly as the adapter index, with no header offset, unlike
        // onItemClick. The id is captured now because the dialog callback runs later.
        final long answerId = mAnswerAdapter.getItem(position).answer_id;
        Log.i(TAG, "onItemChildClick position = " + position);
        if (childView.getId() == R.id.ll_item_answer_user) {
            Intent intent = new Intent(this, HomepageActivity.class);
            intent.putExtra("EXTRA_UID", mAnswerAdapter.getItem(position).user.uid);
            forward(intent);
        }
        // Only the user's own answers can be swiped open (see fillData), so this delete button is
        // reachable only on those rows.
        if (childView.getId() == R.id.tv_item_swipe_delete) {
            if (null == mAnswerDeleteDialog) {
                mAnswerDeleteDialog = new ConfirmDialog(this, R.string.cancel, R.string.confirm);
                mAnswerDeleteDialog.setMsg(R.string.delete_answer_dialog_msg);
            }
            // The callback is set on every show, so it deletes the answer of this row.
            mAnswerDeleteDialog.setBtnCallback(new NegativePositiveCalllback() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive(Object result) {
                    executeAnswerDelete(answerId);
                    // The open swipe layout is closed without animation before the row is removed,
                    // so the reused row view is not left open. The row goes right away, before the
                    // server replies.
                    mAnswerAdapter.closeOpenedSwipeItemLayout();
                    mAnswerAdapter.removeItem(position);
                }
            });
            mAnswerDeleteDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick position = " + position);
        // Position 0 is the header; for answers, position 1 maps to adapter item 0.
        if (position > 0) {
            Intent intent = new Intent(this, AnswerDetailActivity.class);
            intent.putExtra("EXTRA_ANSWER_ID", mAnswerAdapter.getItem(position - 1).answer_id);
            intent.putExtra("EXTRA_IS_FROM_QUESTION_DETAIL", true);
            // Tells AnswerDetailActivity whether the question allows editing.
            intent.putExtra("EXTRA_ALLOW_EDIT", mQuestionDetail.question.allow_edit);
            forward(intent);
        }
    }

    private void showMenuDialog() {
        if (null == mQuestionDetailMenuDialog) {
            mQuestionDetailMenuDialog = new QuestionDetailMenuDialog(this);
            mQuestionDetailMenuDialog.setDelegate(this);
        }
        mQuestionDetailMenuDialog.getWindow().setWindowAnimations(R.style.DialogStyle);
        // The menu shows its edit choice only when allow_edit equals Question.EDITABLE.
        mQuestionDetailMenuDialog.show(Question.EDITABLE == mQuestionDetail.question.allow_edit);
    }

    @Override
    public void editQuestion() {
        // The title, description, fields and id are saved as question drafts first;
        // AddQuestion1Activity opens only after the server accepts the edit request.
        QuestionDraftsUtil.saveQuestionId(question_id);
        QuestionDraftsUtil.saveQuestionTitle(mQuestionDetail.question.question_content);
        QuestionDraftsUtil.saveQuestionDesc(mQuestionDetail.question.question_detail);
        QuestionDraftsUtil.saveDomainIds(mQuestionDetail.question.field);
        ApiClient.editQuestion(question_id, new BBApiRespHandler<AuthModel>(this, this, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                Intent intent = new Intent(QuestionDetailActivity.this, AddQuestion1Activity.class);
                forward(intent);
            }
        });

    }

    @Override
    public void deleteQuestion() {
        // Unlike the answer dialog, this callback is set once, since the deletion always targets
        // question_id.
        if (null == mDeleteDialog) {
            mDeleteDialog = new ConfirmDialog(this, R.string.cancel, R.string.confirm);
            mDeleteDialog.setMsg(R.string.delete_question_dialog_msg);
            mDeleteDialog.setBtnCallback(new NegativePositiveCalllback() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive(Object result) {
                    executeDelete();
                }
            });
        }
        mDeleteDialog.show();
    }

    public void executeDelete() {
        // On success a toast is shown and the screen closes; on failure it stays open.
        ApiClient.deleteQuestion(question_id, new BBApiRespHandler<AuthModel>(this, this, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                ToastUtil.show(R.string.toast_delete_question_success);
                backward();
            }
        });
    }

    @Override
    public void closeQuestion() {
        if (null == mCloseDialog) {
            mCloseDialog = new ConfirmDialog(this, R.string.cancel, R.string.confirm);
            mCloseDialog.setMsg(R.string.close_question_dialog_msg);
            mCloseDialog.setBtnCallback(new NegativePositiveCalllback() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive(Object result) {
                    executeClose();
                }
            });
        }
        mCloseDialog.show();
    }

    public void executeClose() {
        ApiClient.deleteQuestion(question_id, new BBApiRespHandler<AuthModel>(this, this, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                ToastUtil.show(R.string.toast_close_question_success);
                backward();
            }
        });
    }

    @Override
    public void shareWxhy() {
        // Friend share: fixed title, the question text plus suffix as the description, and the
        // question's share URL.
        WXUtil.shareUrl(this, getString(R.string.share_title), getShareNotSmsContent(), mQuestionDetail.question.share_url, WXUtil.WXShareTarget.WXHY);
    }

    @Override
    public void sharePyq() {
        // Moments share: the question text plus suffix is the title, with no description.
        WXUtil.shareUrl(this, getShareNotSmsContent(), null, mQuestionDetail.question.share_url, WXUtil.WXShareTarget.PYQ);
    }

    @Override
    public void shareQqhy() {
        QQShareUtil.shareQqhy(this, getString(R.string.share_title), getShareNotSmsContent(), mQuestionDetail.question.share_url);
    }

    @Override
    public void shareSms() {
        // A SENDTO intent with the bare "smsto:" scheme opens a messaging app with no recipient
        // and the body filled from "sms_body".
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", getShareSmsContent());
        forward(sendIntent);
    }

    private String getShareNotSmsContent() {
        // The question text plus a suffix, used for the WeChat and QQ shares.
        return mQuestionDetail.question.question_content + getString(R.string.share_question_suffix);
    }

    private String getShareSmsContent() {
        // Prefix, question text, SMS suffix and share URL joined into one message, since the SMS
        // body is plain text.
        return getString(R.string.share_prefix) + mQuestionDetail.question.question_content + getString(R.string.share_sms_question_suffix) + mQuestionDetail.question.share_url;
    }

    public void executeAnswerDelete(long answerId) {
        // The row was already removed from the list by the dialog callback; this request only
        // reports success with a toast.
        ApiClient.deleteAnswer(answerId, new BBApiRespHandler<AuthModel>(this, this, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                ToastUtil.show(R.string.toast_delete_answer_success);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results from the QQ share flow on to QQShareUtil so its share callback receives
        // them.
        QQShareUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to MobclickAgent in pairs for session tracking.
        MobclickAgent.onResume(this);
        // A refresh also starts here, so data edited on another screen shows up on return.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binds Answer rows with a swipe-to-delete layout and tracks which rows are swiped open, so
     * that opening one row closes the others.
     */
    private class AnswerAdapter extends BGAAdapterViewAdapter<Answer> {

        private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();//保存当前已经打开的子项
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        /**
         * Built with the application context because the adapter is created before the list
         * exists.
         */
        public AnswerAdapter() {
            super(App.getInstance(), R.layout.item_answer);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            // Taps on the author block and the delete button go to the activity's
            // onItemChildClick.
            viewHolderHelper.setItemChildClickListener(R.id.ll_item_answer_user);
            viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_delete);
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Answer answer) {
            final BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_swipe_root);
            // Rows are recycled, so the delegate is set on every bind; the callbacks add and
            // remove the captured layout in mOpenedSil.
            swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout bgaSwipeItemLayout) {
                        /*
                         * 当一个子项的左侧或右侧的控件全部展开后调用，并且把当前展开的BGASwipeItemLayout添加到已经打开的子项集合中
						 */
                    closeOpenedSwipeItemLayoutWithAnim();
                    // Other rows were closed and the list cleared first, so after this add only
                    // this row is tracked as open.
                    mOpenedSil.add(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout bgaSwipeItemLayout) {
                        /*
                         * 当一个子项的左侧或右侧的控件全部关闭后调用，并且从已经打开的子项集合中移除该BGASwipeItemLayout
						 */
                    mOpenedSil.remove(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout bgaSwipeItemLayout) {
                        /*
                         * 当一个子项的左侧或右侧的控件开始展开时调用，关闭其他已经打开的子项
						 */
                    closeOpenedSwipeItemLayoutWithAnim();
                }
            });

            // Swiping, and so the delete button, is enabled only when the answer's uid matches the
            // signed-in member's uid.
            if (answer.user.uid == AuthUtil.getMember().uid) {
                swipeItemLayout.setSwipeAble(true);
            }else{
                swipeItemLayout.setSwipeAble(false);
            }

            viewHolderHelper.setText(R.id.tv_item_answer_agree, BusinessUtil.getAgreeCount(answer.agree_count));
            viewHolderHelper.setText(R.id.tv_item_answer_name, answer.user.username);
            viewHolderHelper.setText(R.id.tv_item_answer_answer, answer.answer_content);

            mImageLoader.displayImage(answer.user.avatar_file, (ImageView) viewHolderHelper.getView(R.id.iv_item_anster_avatar), App.getAvatarImgOptions());
            // The reward icon appears only on an adopted answer of a wanted question; it is hidden
            // on every other row because views are reused.
            if(mQuestionDetail.question.wanted == Question.WANTED && answer.adopted == Answer.ALREADY_ADOPT){
                viewHolderHelper.setImageResource(R.id.iv_item_question_detail_reward,R.mipmap.question_reward_origin);
                viewHolderHelper.setVisibility(R.id.iv_item_question_detail_reward,View.VISIBLE);
            } else {
                viewHolderHelper.setVisibility(R.id.iv_item_question_detail_reward, View.GONE);
            }
        }

        /**
         * 关闭与当前已经打开的子项并且有动画效果地关闭
         */
        public void closeOpenedSwipeItemLayoutWithAnim() {
            // Each open row animates closed and the list is cleared, so a later open starts from
            // no tracked rows.
            for (BGASwipeItemLayout sil : mOpenedSil) {
                sil.closeWithAnim();
            }
            mOpenedSil.clear();
        }

        /**
         * 关闭与当前已经打开的子项并且无动画效果地关闭
         */
        public void closeOpenedSwipeItemLayout() {
            // Same as closeOpenedSwipeItemLayoutWithAnim but without animation; used just before a
            // row is removed.
            for (BGASwipeItemLayout sil : mOpenedSil) {
                sil.close();
            }
            mOpenedSil.clear();
        }

    }
}
