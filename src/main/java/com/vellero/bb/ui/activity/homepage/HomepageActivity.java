/*
 * Shows one user's profile header and a paged list of that user's activity entries, loaded for the
 * uid passed in the launching intent. The base class's initView, setListener and processLogic look
 * up the views, wire the listeners and adapter, then start a pull-to-refresh that requests page 1.
 * Refresh and load-more both go through ApiClient.getHomepage and share mHomepage, which holds the
 * latest response and its paging state. Clicks on the header and on list rows open letter,
 * answer-list, question-list, question and answer screens, passing the uid or item ids as extras.
 */
package com.vellero.bb.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.resp.Homepage;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.LetterDetailActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.BusinessUtil;
import com.vellero.bb.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：用户主页
 */
public class HomepageActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        BGAOnItemChildClickListener {

    /**
     * Intent key for the long uid of the profile to show; read once in processLogic.
     */
    public static final String EXTRA_UID = "EXTRA_UID";
    /**
     * Boolean intent key; when true, the letter button goes back instead of opening a new
     * LetterDetailActivity.
     */
    public static final String EXTRA_IS_FROM_LETTERDETAIL = "EXTRA_IS_FROM_LETTERDETAIL";

    private EmptyView mEmptyView;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDynamicLv;
    private DynamicAdapter mDynamicAdapter;

    /**
     * Most recent response, from either a refresh or a load-more; null until the first request
     * succeeds, so click handlers check it first.
     */
    private Homepage mHomepage;
    private ImageView mAvatarIv;
    private TextView mDomainTv;
    private TextView mJobtitleTv;
    private TextView mCompanyTv;
    private TextView mAgreeTv;
    private TextView mLetterTv;
    private TextView mHisAnswerTv;
    private TextView mHisQuestionTv;

    /**
     * Uid of the profile being viewed; 0 if the intent carried no EXTRA_UID.
     */
    private long mUid;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_homepage);
        mTitlebar = getViewById(R.id.titlebar);
        mEmptyView = getViewById(R.id.emptyview);
        mDynamicLv = getViewById(R.id.lv_homepage_dynamic);
        // The header is added before setAdapter is called in processLogic, because older ListView
        // versions reject addHeaderView once an adapter is set.
        mDynamicLv.addHeaderView(View.inflate(this, R.layout.header_homepage, null));
        mRefreshLayout = getViewById(R.id.refresh_homepage);
        mAvatarIv = getViewById(R.id.iv_homepage_avatar);
        mDomainTv = getViewById(R.id.tv_homepage_domain);
        mJobtitleTv = getViewById(R.id.tv_homepage_jobtitle);
        mCompanyTv = getViewById(R.id.tv_homepage_company);
        mAgreeTv = getViewById(R.id.tv_homepage_agree);
        mLetterTv = getViewById(R.id.tv_homepage_letter);
        mHisAnswerTv = getViewById(R.id.tv_homepage_hisAnswer);
        mHisQuestionTv = getViewById(R.id.tv_homepage_hisQuestion);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mLetterTv.setOnClickListener(this);
        getViewById(R.id.ll_homepage_hisAnswer).setOnClickListener(this);
        getViewById(R.id.ll_homepage_hisQuestion).setOnClickListener(this);

        // The refresh layout calls back into this activity for both pull-to-refresh and load-more.
        mRefreshLayout.setDelegate(this);
        mDynamicAdapter = new DynamicAdapter();
        // Row child clicks are routed to onItemChildClick, using the ids registered in
        // DynamicAdapter.setItemChildListener.
        mDynamicAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));
        mDynamicLv.setAdapter(mDynamicAdapter);

        mUid = getIntent().getLongExtra(EXTRA_UID, 0);
        // Starting a refresh triggers onBGARefreshLayoutBeginRefreshing, which makes the first
        // page request.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A refresh always asks for page 1 and replaces the list rather than appending to it.
        ApiClient.getHomepage(1, mUid, new BBApiRespHandler<Homepage>(this, this, true) {

            @Override
            protected void onSucess(Homepage homepage, String msg) {
                mHomepage = homepage;
                mTitlebar.setTitleText(mHomepage.user.username);

                ImageLoader.getInstance().displayImage(mHomepage.user.avatar_file, mAvatarIv, App.getAvatarImgOptions());
                // Joins the user's good-at titles with "、" and then drops the trailing separator;
                // for titles A and B the string is built as "A、B、" and trimmed to "A、B". An empty
                // list leaves "" untouched.
                String domain = "";
                for (int i = 0; i < mHomepage.user.goodat.size(); i++) {
                    domain += mHomepage.user.goodat.get(i).title + "、";
                }
                if (domain.length() > 0) {
                    domain = domain.substring(0, domain.length() - 1);
                }
                mDomainTv.setText(domain);
                mJobtitleTv.setText(mHomepage.user.position);
                mCompanyTv.setText(mHomepage.user.company);
                mAgreeTv.setText(String.format(getString(R.string.param_get_agree_count), mHomepage.user.agree_count));
                mHisAnswerTv.setText("(" + mHomepage.user.answer_count + ")");
                mHisQuestionTv.setText("(" + mHomepage.user.question_count + ")");
                // The username has to be set before setDatas, because fillData formats every row's
                // action text with it.
                mDynamicAdapter.setUsername(mHomepage.user.username);
                mDynamicAdapter.setDatas(mHomepage.action.list);
                // The letter button is hidden when the response's member uid equals the viewed
                // uid, and shown otherwise; INVISIBLE keeps its space in the layout.
                if (mHomepage.member.uid == mUid) {
                    mLetterTv.setVisibility(View.INVISIBLE);
                } else {
                    mLetterTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFinish() {
                // Runs on success or failure alike, so the refresh indicator is always stopped.
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Another page is only requested while current_page is below max_page. With current_page 2
        // and max_page 3, page 3 is fetched; at 3 of 3 a toast is shown and false is returned, so
        // the layout does not stay in loading-more.
        if (mHomepage != null && mHomepage.action != null &&
                mHomepage.action.current_page < mHomepage.action.max_page) {
            ApiClient.getHomepage(mHomepage.action.current_page + 1, mUid, new BBApiRespHandler<Homepage>(this, this, false) {

                @Override
                protected void onSucess(Homepage homepage, String msg) {
                    // The page response replaces mHomepage, which advances current_page for the
                    // next load-more. The header views are not refreshed from it.
                    mHomepage = homepage;
                    mDynamicAdapter.addMoreDatas(mHomepage.action.list);
                }

                @Override
                protected void onFinish() {
                    mRefreshLayout.endLoadingMore();
                }
            });
            return true;
        } else {
            ToastUtil.show(R.string.no_more_data);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The empty-view retry button reruns the same page-1 refresh.
        if (v.getId() == R.id.btn_empty_refresh) {
            mRefreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.tv_homepage_letter) {
            if (mHomepage != null) {
                // A letter can only be sent when completion is 1; otherwise the server-provided
                // completion_info text is shown as a toast.
                if (mHomepage.completion == 1) {
                    if (getIntent().getBooleanExtra(EXTRA_IS_FROM_LETTERDETAIL, false)) {
                        // 如果是从私信跳进来的，就直接退到私信详情页面
                        backward();
                    } else {
                        Intent intent = new Intent(this, LetterDetailActivity.class);
                        intent.putExtra("EXTRA_UID", mUid);
                        intent.putExtra("EXTRA_IS_FROM_HOMEPAGE", true);
                        forward(intent);
                    }
                } else {
                    ToastUtil.show(mHomepage.completion_info);
                }
            }
        } else if (v.getId() == R.id.ll_homepage_hisAnswer) {
            if (mHomepage != null) {
                Intent intent = new Intent(this, HisAnswerActivity.class);
                intent.putExtra("EXTRA_UID", mUid);
                intent.putExtra("EXTRA_USERNAME", mHomepage.user.username);
                forward(intent);
            }
        } else if (v.getId() == R.id.ll_homepage_hisQuestion) {
            // Unlike the answers entry, this one does not wait for a loaded response, since it
            // only needs mUid.
            Intent intent = new Intent(this, HisQuestionActivity.class);
            intent.putExtra("EXTRA_UID", mUid);
            forward(intent);
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // Rows carry two clickable areas: the question block opens the question by its nested
        // question_id, and the answer block opens the answer by the row's answer_id.
        if (childView.getId() == R.id.ll_item_dynamic_question) {
            Intent intent = new Intent(this, QuestionDetailActivity.class);
            intent.putExtra("EXTRA_QUESTION_ID", mDynamicAdapter.getItem(position).question.question_id);
            forward(intent);
        } else if (childView.getId() == R.id.ll_item_dynamic_answer) {
            Intent intent = new Intent(this, AnswerDetailActivity.class);
            intent.putExtra("EXTRA_ANSWER_ID", mDynamicAdapter.getItem(position).answer_id);
            forward(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng analytics session calls are paired in onResume and onPause so page time is
        // tracked.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Adapter for activity rows, inflated from item_dynamic using the application context. Each
     * Answer's action picks how its row is rendered.
     */
    private static class DynamicAdapter extends BGAAdapterViewAdapter<Answer> {
        private String mUsername;

        public DynamicAdapter() {
            super(App.getInstance(), R.layout.item_dynamic);
        }

        public void setUsername(String username) {
            mUsername = username;
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            viewHolderHelper.setItemChildClickListener(R.id.ll_item_dynamic_question);
            viewHolderHelper.setItemChildClickListener(R.id.ll_item_dynamic_answer);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Answer answer) {
            // Rows for answering and for agreeing show the answer block with its content and agree
            // count. Any other action value is rendered as asking a question, and the answer block
            // is hidden.
            if (answer.action == Answer.ACTION_ANSWER_QUESTION) {
                helper.setVisibility(R.id.ll_item_dynamic_answer, View.VISIBLE);
                helper.setText(R.id.tv_item_dynamic_action, String.format(mContext.getString(R.string.param_user_answer_question), mUsername));
                helper.setText(R.id.tv_item_dynamic_agree, BusinessUtil.getAgreeCount(answer.agree_count));
                helper.setText(R.id.tv_item_dynamic_answer, answer.answer_content);
            } else if (answer.action == Answer.ACTION_AGREE_ANSWER) {
                helper.setVisibility(R.id.ll_item_dynamic_answer, View.VISIBLE);
                helper.setText(R.id.tv_item_dynamic_action, String.format(mContext.getString(R.string.param_user_agree_answer), mUsername));
                helper.setText(R.id.tv_item_dynamic_agree, BusinessUtil.getAgreeCount(answer.agree_count));
                helper.setText(R.id.tv_item_dynamic_answer, answer.answer_content);
            } else {
                helper.setText(R.id.tv_item_dynamic_action, String.format(mContext.getString(R.string.param_user_add_question), mUsername));
                // Visibility is set in every branch because row views are recycled, and a row
                // reused from an answer entry would otherwise keep its answer block visible.
                helper.setVisibility(R.id.ll_item_dynamic_answer, View.GONE);
            }
            // Every row, whatever its action, shows the question text, so each Answer must carry a
            // non-null question.
            helper.setText(R.id.tv_item_dynamic_question, answer.question.question_content);
        }
    }
}
