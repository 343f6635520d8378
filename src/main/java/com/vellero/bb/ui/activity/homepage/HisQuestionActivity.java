/*
 * Shows a paged, pull-to-refresh list of one user's questions and opens a question's detail screen
 * when a row is tapped. The user id arrives as a long intent extra and is sent with every page
 * request. The views are bound first, then the listeners and the adapter, then the layout manager,
 * adapter and id, and later steps use fields set earlier. Refreshing replaces the list with page
 * 1, and loading more appends the next page. mHisQuestion, the latest response, tracks the current
 * and maximum pages between the two.
 */
package com.vellero.bb.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.HisQuestion;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class HisQuestionActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnRVItemClickListener {
    /**
     * Read in processLogic as a long that defaults to 0 when missing, and passed unchanged to
     * every getHisQuestion call.
     */
    public static final String EXTRA_UID = "EXTRA_UID";
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mQuestionRv;
    private EmptyView mEmptyView;

    /**
     * Last page response from either a refresh or a load-more, and null until one succeeds. Its
     * question.current_page decides which page load-more asks for next.
     */
    private HisQuestion mHisQuestion;
    private QuestionAdapter mQuestionAdapter;
    private long mUid;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hisquestion);

        mTitlebar = getViewById(R.id.titlebar);
        mEmptyView = getViewById(R.id.emptyview);
        mRefreshLayout = getViewById(R.id.refresh_hisquestion);
        mQuestionRv = getViewById(R.id.rv_hisquestion_question);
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

        mRefreshLayout.setDelegate(this);

        // Built here so the row click listener is set before processLogic attaches the adapter to
        // the RecyclerView.
        mQuestionAdapter = new QuestionAdapter(mQuestionRv);
        mQuestionAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));

        mQuestionRv.setLayoutManager(new LinearLayoutManager(mApp, OrientationHelper.VERTICAL, false));
        mQuestionRv.setAdapter(mQuestionAdapter);

        // Set before onStart begins the first refresh, so the initial request carries the id.
        mUid = getIntent().getLongExtra(EXTRA_UID, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from a question's detail screen reloads page 1 and
        // drops any appended pages.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("EXTRA_QUESTION_ID", mQuestionAdapter.getItem(position).question_id);
        forward(intent);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        ApiClient.getHisQuestion(1, mUid, new BBApiRespHandler<HisQuestion>(this, this, true) {
            @Override
            protected void onSucess(HisQuestion content, String msg) {
                mHisQuestion = content;

                mQuestionAdapter.setDatas(mHisQuestion.question.list);

                // Decided after the list is replaced, so an empty first page shows the "no
                // questions" message and a non-empty one brings the list back.
                if (mQuestionAdapter.getItemCount() == 0) {
                    mEmptyView.showEmptyView(R.string.toast_hisquestion_nodata);
                } else {
                    mEmptyView.showContentView();
                }
            }

            @Override
            protected void onFinish() {
                // Guards against no stored response yet. If the listed member is the same uid that
                // was requested, the title changes to the own-questions wording.
                if (mHisQuestion != null && mHisQuestion.member != null && mUid == mHisQuestion.member.uid) {
                    mTitlebar.setTitleText(R.string.mine_question_title);
                }

                mRefreshLayout.endRefreshing();
            }
        });

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Requests another page only while current_page is below max_page. For example, with 1 of
        // 2 it asks for page 2. At 2 of 2 it shows the "no more data" toast and returns false, so
        // no spinner is left waiting.
        if (mHisQuestion != null && mHisQuestion.question != null && mHisQuestion.question.current_page < mHisQuestion.question.max_page) {
            ApiClient.getHisQuestion(mHisQuestion.question.current_page + 1, mUid, new BBApiRespHandler<HisQuestion>(this, this, false) {
                @Override
                protected void onSucess(HisQuestion content, String msg) {
                    // Replacing the stored response moves current_page forward for the following
                    // load-more.
                    mHisQuestion = content;
                    mQuestionAdapter.addMoreDatas(mHisQuestion.question.list);
                }

                @Override
                protected void onFinish() {
                    mRefreshLayout.endLoadingMore();
                }
            });
            // True tells the refresh layout that loading has started; endLoadingMore in onFinish
            // closes it.
            return true;
        } else {
            ToastUtil.show(R.string.no_more_data);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_empty_refresh) {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This Umeng analytics call is paired with onPause to record how long the screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private static class QuestionAdapter extends BGARecyclerViewAdapter<Question> {
        public QuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_hisquestion);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Question question) {
            helper.setText(R.id.tv_item_hisquestion_question, question.question_content);
            // The answer count is inserted into a format string resource, so the wording and
            // placement of the number come from the resource.
            helper.setText(R.id.tv_item_hisquestion_answerCount, String.format(mContext.getString(R.string.param_answer_count), question.answer_count));
        }
    }
}
