/*
 * Lists question-and-answer rows fetched with the "wanted" query in a pull-to-refresh view that
 * pages forward on pull-up, and opens question or answer details when a row's areas are tapped.
 * setListener creates the adapter and registers this fragment as delegate and click listener.
 * processLogic attaches that adapter and calls beginRefreshing, and the delegate callbacks then
 * make the network calls. Refresh loads page 1 and replaces the rows, while load-more asks for
 * current_page plus one and appends. mHomeRecommend carries the latest response between these
 * callbacks and decides when paging stops.
 */
package com.vellero.bb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.HomeRecommend;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.ui.widget.ItemDivider;
import com.vellero.bb.util.BusinessUtil;
import com.vellero.bb.util.ToastUtil;

public class QuestionRewardFragment extends BaseFragment  implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener{

    /**
     * Overwritten on every getInstance call, so it points at the last fragment created.
     */
    public static QuestionRewardFragment sInstance;
    private RecyclerView mQuestionRv;
    private BGARefreshLayout mQuestionRefresh;
    private EmptyView mEmptyView;
    private AnswerRewardAdapter mAnswerAdapter;
    /**
     * Null until a request succeeds; afterwards it holds the newest page's response, whose paging
     * fields drive load-more.
     */
    private HomeRecommend mHomeRecommend;
    private View rootView;

    /**
     * Each call makes a fresh fragment; arguments are set only when a bundle is given.
     */
    public static QuestionRewardFragment getInstance(Bundle bundle) {
        sInstance = new QuestionRewardFragment();
        if (bundle != null) {
            sInstance.setArguments(bundle);
        }
        return sInstance;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward);
        mQuestionRv = getViewById(R.id.rv_home_reward_question);
        mEmptyView = getViewById(R.id.emptyview);
        mQuestionRefresh = getViewById(R.id.refresh_home_reward_question);
    }

    /**
     * mAnswerAdapter exists only after this runs, and processLogic hands it to the RecyclerView,
     * which fixes the order of these two steps.
     */
    @Override
    protected void setListener() {
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mQuestionRefresh.setDelegate(this);
        mAnswerAdapter = new AnswerRewardAdapter(mQuestionRv);
        mAnswerAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mQuestionRefresh.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));
        mQuestionRv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        mQuestionRv.addItemDecoration(new ItemDivider(mApp));
        mQuestionRv.setAdapter(mAnswerAdapter);
        //触发自动刷新
        mQuestionRefresh.beginRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retrying from the empty view reuses beginRefreshing, so the request goes through
            // onBGARefreshLayoutBeginRefreshing like a manual pull.
            case R.id.btn_empty_refresh:
                mQuestionRefresh.beginRefreshing();
                break;
        }
    }

    /**
     * The tapped child's id picks the target screen: the question area passes question_id and the
     * answer area passes answer_id. Rows with answer_id 0 hide the answer area in fillData, so
     * only rows with an answer reach the second branch.
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        if (childView.getId() == R.id.ll_item_home_question_question) {
            Intent intent = new Intent(mActivity, QuestionDetailActivity.class);
            intent.putExtra("EXTRA_QUESTION_ID", mAnswerAdapter.getItem(position).question.question_id);
            mActivity.forward(intent);
        } else if (childView.getId() == R.id.ll_item_home_question_answer) {
            Intent intent = new Intent(mActivity, AnswerDetailActivity.class);
            intent.putExtra("EXTRA_ANSWER_ID", mAnswerAdapter.getItem(position).answer_id);
            mActivity.forward(intent);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
       // Page 1 is requested on every refresh, so pulling down discards the paging position
       // reached by earlier load-mores.
       ApiClient.getHomeRecommendQuestion(1, "wanted", new BBApiRespHandler<HomeRecommend>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(HomeRecommend content, String msg) {
                mHomeRecommend = content;
                // With no rows returned the empty view is shown and the adapter is left unchanged
                // rather than cleared.
                if (mHomeRecommend.question.list != null && mHomeRecommend.question.list.size() > 0) {
                    mEmptyView.showContentView();
                    mAnswerAdapter.setDatas(mHomeRecommend.question.list);
                } else {
                    mEmptyView.showEmptyView(R.string.toast_recommend_question);
                }
            }
            @Override
            protected void onFinish() {
                // Clears the refreshing state set by beginRefreshing.
                mQuestionRefresh.endRefreshing();
            }
        });
    }

    /**
     * true means a request was sent and the layout waits for endLoadingMore in onFinish; false
     * means nothing was sent because there is no data yet or the last page is already loaded.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        //上拉加载
        boolean result = false;
        // Depends on a prior successful refresh; mHomeRecommend is null before that and nothing
        // more is loaded. With current_page 2 and max_page 5, page 3 is requested next.
        if (mHomeRecommend == null || mHomeRecommend.question.current_page >= mHomeRecommend.question.max_page) {
            ToastUtil.show(R.string.no_more_data);
        } else {
            ApiClient.getHomeRecommendQuestion(mHomeRecommend.question.current_page + 1, "wanted", new BBApiRespHandler<HomeRecommend>(mActivity, mActivity, false) {
                @Override
                protected void onSucess(HomeRecommend content, String msg) {
                    // Replacing mHomeRecommend moves current_page forward. Example: with max_page
                    // 2, a refresh loads page 1, one pull loads page 2, and the next pull only
                    // shows the no-more-data toast.
                    mHomeRecommend = content;
                    mAnswerAdapter.addMoreDatas(mHomeRecommend.question.list);
                }
                @Override
                protected void onFinish() {
                    mQuestionRefresh.endLoadingMore();
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Fills each item_home_question row from one Answer and forwards taps on the question and
     * answer areas to the fragment.
     */
    private static class AnswerRewardAdapter extends BGARecyclerViewAdapter<Answer> {
        public AnswerRewardAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_home_question);
        }
        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper) {
            helper.setItemChildClickListener(R.id.ll_item_home_question_question);
            helper.setItemChildClickListener(R.id.ll_item_home_question_answer);
        }
        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Answer answer) {
            viewHolderHelper.setText(R.id.tv_item_home_question_question, answer.question.question_content);
            // Reward icon by flags: wanted and adopted finished uses the original-colour image,
            // wanted and not finished the grey image, and unwanted hides the icon.
            if (answer.question.wanted == Question.WANTED && answer.question.adopted == Question.FINISH_ADOPTED) {
                //悬赏
                viewHolderHelper.setImageResource(R.id.iv_item_question_reward, R.mipmap.question_reward_origin);
                viewHolderHelper.setVisibility(R.id.iv_item_question_reward, View.VISIBLE);
            } else if (answer.question.wanted == Question.WANTED && answer.question.adopted == Question.UNFINISH_ADAPTED) {
                viewHolderHelper.setImageResource(R.id.iv_item_question_reward, R.mipmap.question_reward_gray);
                viewHolderHelper.setVisibility(R.id.iv_item_question_reward, View.VISIBLE);
            } else if (answer.question.wanted == Question.UNWANTED) {
                viewHolderHelper.setVisibility(R.id.iv_item_question_reward, View.GONE);
            }

            // answer_id 0 means the question has no answer yet; answer_content is then shown in
            // the no-answer text instead of the answer area. Each branch sets both views'
            // visibility because reused row views would otherwise keep a previous row's state.
            if (answer.answer_id == 0) {
                viewHolderHelper.setVisibility(R.id.ll_item_home_question_answer, View.GONE);
                viewHolderHelper.setVisibility(R.id.tv_item_home_quesion_noanswer, View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_item_home_quesion_noanswer, answer.answer_content);
            } else {
                viewHolderHelper.setVisibility(R.id.tv_item_home_quesion_noanswer, View.GONE);
                viewHolderHelper.setVisibility(R.id.ll_item_home_question_answer, View.VISIBLE);
                viewHolderHelper.setText(R.id.tv_item_home_question_answer, answer.answer_content);
                viewHolderHelper.setText(R.id.tv_item_home_question_agree, BusinessUtil.getAgreeCount(answer.agree_count));
            }
        }
    }
}
