/*
 * Shows a pull-to-refresh, paged list of question-and-answer rows fetched with the "hot" query,
 * and opens question or answer detail screens when parts of a row are tapped. setListener builds
 * the adapter and registers this fragment as refresh delegate and item-child listener.
 * processLogic then attaches that adapter and starts a refresh, so it needs setListener to have
 * run first. A refresh requests page 1 and replaces the rows, while a load-more requests the page
 * after the one held in mHomeRecommend and appends it. Each successful response replaces
 * mHomeRecommend, and its paging fields decide whether another page exists.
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

public class QuestionHotFragemnt extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener{

    /**
     * Reassigned by every getInstance call, so it refers to the most recently created fragment.
     */
    public  static QuestionHotFragemnt sInstance;
    private RecyclerView mQuestionRv;
    private BGARefreshLayout mQuestionRefresh;
    private EmptyView mEmptyView;
    private AnswerHotAdapter mAnswerAdapter;
    /**
     * Latest response from either refresh or load-more; it stays null until the first success,
     * which the load-more check relies on.
     */
    private HomeRecommend mHomeRecommend;
    private View rootView;

    /**
     * Builds a new fragment on each call; a null bundle leaves the arguments unset.
     */
    public static QuestionHotFragemnt getInstance(Bundle bundle) {
       sInstance = new QuestionHotFragemnt();
        if (bundle != null) {
            sInstance.setArguments(bundle);
        }
        return sInstance;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hot);
        mQuestionRv = getViewById(R.id.rv_home_hot_question);
        mEmptyView = getViewById(R.id.emptyview);
        mQuestionRefresh = getViewById(R.id.refresh_home_hot_question);
    }

    /**
     * The adapter is created here rather than in processLogic, so processLogic must run afterwards
     * to attach it to the RecyclerView.
     */
    @Override
    protected void setListener() {
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);

        mQuestionRefresh.setDelegate(this);

        mAnswerAdapter = new AnswerHotAdapter(mQuestionRv);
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
            // The empty view's retry button goes through beginRefreshing, so it runs the same
            // delegate callback and request as a manual pull.
            case R.id.btn_empty_refresh:
                mQuestionRefresh.beginRefreshing();
                break;
        }
    }

    /**
     * position indexes the adapter's rows; the question area sends that row's question_id and the
     * answer area its answer_id. The answer area is hidden for rows whose answer_id is 0 (see
     * fillData), so those rows do not send 0 from the second branch.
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
    // Always asks for page 1, so a refresh restarts paging; the current_page of this response
    // becomes the base for the next load-more.
    ApiClient.getHomeRecommendQuestion(1, "hot", new BBApiRespHandler<HomeRecommend>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(HomeRecommend content, String msg) {
                mHomeRecommend = content;
                // A null or empty list shows the empty view instead; setDatas is then skipped, so
                // the adapter keeps whatever rows it held before.
                if (mHomeRecommend.question.list != null && mHomeRecommend.question.list.size() > 0) {
                    mEmptyView.showContentView();
                    mAnswerAdapter.setDatas(mHomeRecommend.question.list);
                } else {
                    mEmptyView.showEmptyView(R.string.toast_recommend_question);
                }
            }
            @Override
            protected void onFinish() {
                // Ends the refreshing state that beginRefreshing started; the layout keeps showing
                // it until this call.
                mQuestionRefresh.endRefreshing();
            }
        });
    }

    /**
     * Returning true tells the layout a load is under way, which endLoadingMore in onFinish
     * closes; returning false, on the last page or before any data, makes no request.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        //上拉加载
        boolean result = false;
        // Reads the last page state; if no refresh has succeeded yet, mHomeRecommend is null and
        // nothing more is loaded. Example: current_page 3, max_page 3 shows "no more data" and
        // requests nothing.
        if (mHomeRecommend == null || mHomeRecommend.question.current_page >= mHomeRecommend.question.max_page) {
            ToastUtil.show(R.string.no_more_data);
        } else {
            ApiClient.getHomeRecommendQuestion(mHomeRecommend.question.current_page + 1, "hot", new BBApiRespHandler<HomeRecommend>(mActivity, mActivity, false) {
                @Override
                protected void onSucess(HomeRecommend content, String msg) {
                    // Storing the new response advances current_page, so the next pull asks for
                    // the page after it. Example: a refresh gives current_page 1 and max_page 3;
                    // pulls then fetch page 2, then page 3, then only show the no-more-data toast.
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
     * Binds one Answer per row to the item_home_question layout and reports taps on its question
     * and answer areas to the fragment's onItemChildClick.
     */
    private static class AnswerHotAdapter extends BGARecyclerViewAdapter<Answer> {

        public AnswerHotAdapter(RecyclerView recyclerView) {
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
            // The reward icon follows the question's wanted and adopted flags: wanted with
            // adoption finished shows the original-colour icon, wanted and not finished the grey
            // one, and unwanted hides it.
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

            // An answer_id of 0 marks a question without an answer, and its answer_content goes
            // into the separate no-answer text. Both views' visibility is set in each branch
            // because RecyclerView reuses row views, which would otherwise keep the previous row's
            // state.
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
