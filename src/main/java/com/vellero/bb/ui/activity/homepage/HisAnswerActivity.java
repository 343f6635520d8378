/*
 * Shows a paged, pull-to-refresh list of one user's answers and opens an answer's detail screen
 * when a row is tapped. The user's id arrives as a long intent extra and is held in mUid for every
 * page request. The views are bound first, then the listeners and the adapter are created, then
 * the layout manager, adapter and id are wired in, and this order matters because each step uses
 * fields set by the one before it. Refreshing fetches page 1 and replaces the list, and loading
 * more appends the next page. Both use mHisAnswer, the last page response, to know where paging
 * stands.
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
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.resp.HisAnswer;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.BusinessUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class HisAnswerActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnRVItemClickListener {
    /**
     * Read as a long in processLogic; when it is absent the id falls back to 0.
     */
    public static final String EXTRA_UID = "EXTRA_UID";
    /**
     * Only used to fill in the "user answered" line of each row; it is never sent to the server.
     */
    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mAnswerRv;
    private EmptyView mEmptyView;

    /**
     * The most recent page response, whether from a refresh or a load-more. Its
     * answer.current_page drives the next load-more request. It stays null until the first
     * successful response.
     */
    private HisAnswer mHisAnswer;
    private AnswerAdapter mAnswerAdapter;
    private long mUid;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hisanswer);

        mTitlebar = getViewById(R.id.titlebar);
        mEmptyView = getViewById(R.id.emptyview);
        mRefreshLayout = getViewById(R.id.refresh_hisanswer);
        mAnswerRv = getViewById(R.id.rv_hisanswer_answer);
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

        // The adapter is created here rather than in processLogic so the click listener is
        // attached before processLogic hands it to the RecyclerView.
        mAnswerAdapter = new AnswerAdapter(mAnswerRv);
        mAnswerAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));

        mAnswerRv.setLayoutManager(new LinearLayoutManager(mApp, OrientationHelper.VERTICAL, false));
        mAnswerRv.setAdapter(mAnswerAdapter);

        // Read after the views are wired but before onStart triggers the first refresh, so page 1
        // is always requested with the right id.
        mUid = getIntent().getLongExtra(EXTRA_UID, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes every time the activity becomes visible, including when returning from the
        // answer detail screen, so the list always restarts at page 1.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        Intent intent = new Intent(this, AnswerDetailActivity.class);
        intent.putExtra("EXTRA_ANSWER_ID", mAnswerAdapter.getItem(position).answer_id);
        forward(intent);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        ApiClient.getHisAnswer(1, mUid, new BBApiRespHandler<HisAnswer>(this, this, true) {
            @Override
            protected void onSucess(HisAnswer content, String msg) {
                mHisAnswer = content;

                // The username is set before setDatas so that rows bound by the new data already
                // format with it.
                mAnswerAdapter.setUsername(getIntent().getStringExtra(EXTRA_USERNAME));
                mAnswerAdapter.setDatas(mHisAnswer.answer.list);

                // The empty view is chosen from the adapter's count after the replace, so a page 1
                // with no answers shows the "no data" message instead of a blank list.
                if (mAnswerAdapter.getItemCount() == 0) {
                    mEmptyView.showEmptyView(R.string.toast_hisanswer_nodata);
                } else {
                    mEmptyView.showContentView();
                }
            }

            @Override
            protected void onFinish() {
                // Null checks are needed because this may run before any response has been stored.
                // When the listed member's uid equals the requested id, the title switches to the
                // own-answers wording.
                if (mHisAnswer != null && mHisAnswer.member != null && mUid == mHisAnswer.member.uid) {
                    mTitlebar.setTitleText(R.string.mine_answer_title);
                }

                mRefreshLayout.endRefreshing();
            }
        });

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Paging stops when current_page reaches max_page. For example, current_page 2 and
        // max_page 3 requests page 3, and after that response 3 < 3 is false, so the next pull
        // shows the toast instead.
        if (mHisAnswer != null && mHisAnswer.answer != null && mHisAnswer.answer.current_page < mHisAnswer.answer.max_page) {
            ApiClient.getHisAnswer(mHisAnswer.answer.current_page + 1, mUid, new BBApiRespHandler<HisAnswer>(this, this, false) {
                @Override
                protected void onSucess(HisAnswer content, String msg) {
                    // Storing the new page's response advances current_page, so the next load-more
                    // asks for the page after this one.
                    mHisAnswer = content;
                    mAnswerAdapter.addMoreDatas(mHisAnswer.answer.list);
                }

                @Override
                protected void onFinish() {
                    mRefreshLayout.endLoadingMore();
                }
            });
            // Returning true keeps the load-more indicator showing until endLoadingMore runs in
            // onFinish; returning false below tells the layout that no loading has started.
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
        // Umeng analytics pairs this call with the onPause call so it can time how long the page
        // is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private static class AnswerAdapter extends BGARecyclerViewAdapter<Answer> {
        private String mUsername;

        public AnswerAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_hisanswer);
        }

        public void setUsername(String username) {
            mUsername = username;
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Answer answer) {
            // mUsername is null until the first refresh succeeds, but rows are only bound after
            // setDatas, which comes after setUsername.
            helper.setText(R.id.tv_item_hisanswer_action, String.format(mContext.getString(R.string.param_user_answer_question), mUsername));
            helper.setText(R.id.tv_item_hisanswer_agree, BusinessUtil.getAgreeCount(answer.agree_count));
            helper.setText(R.id.tv_item_hisanswer_answer, answer.answer_content);
            // Each answer carries its parent question, which is shown alongside the answer text.
            helper.setText(R.id.tv_item_hisanswer_question, answer.question.question_content);
        }
    }
}
