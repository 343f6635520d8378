/*
 * Searches questions as the user types and lists the results in a pull-to-refresh list with
 * paging. Each text change runs a page-1 search. Its response replaces the list and is kept in
 * mSearchQuestion. Loading more reads that response's page numbers to fetch the next page and
 * appends it. setListener must run before processLogic, because it creates the adapter that
 * processLogic attaches to the list. Tapping a result opens its detail screen, and the add button
 * starts a new question.
 */
package com.vellero.bb.ui.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.SearchQuestion;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.adapter.QuestionAdapter;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.ClearEditText;
import com.vellero.bb.ui.widget.ItemDivider;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索问题{@link Activity}
 */
public class SearchActivity extends BaseActivity implements BGAOnRVItemClickListener,
        TextWatcher,
        BGARefreshLayout.BGARefreshLayoutDelegate {
    private ClearEditText mSearchCet;
    private LinearLayout mContentLl;
    private BGARefreshLayout mQuestionRefresh;
    private RecyclerView mQuestionRv;

    /**
     * Last search response received. Its current_page and max_page drive paging, and each page-1
     * or load-more success replaces it.
     */
    private SearchQuestion mSearchQuestion;
    private QuestionAdapter mQuestionAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        mSearchCet = getViewById(R.id.cet_search_search);
        mContentLl = getViewById(R.id.ll_search_content);
        mQuestionRefresh = getViewById(R.id.refresh_search_question);
        mQuestionRv = getViewById(R.id.rv_search_question);
    }

    @Override
    protected void setListener() {
        getViewById(R.id.tv_search_cancel).setOnClickListener(this);
        getViewById(R.id.tv_search_addQuestion).setOnClickListener(this);
        mSearchCet.addTextChangedListener(this);
        // Returning true consumes every editor action. The search key only hides the keyboard,
        // because searching already happens on each text change.
        mSearchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.closeKeyboard(SearchActivity.this);
                }

                return true;
            }
        });
        mQuestionRefresh.setDelegate(this);
        mQuestionAdapter = new QuestionAdapter(mQuestionRv);
        mQuestionAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mQuestionRefresh.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));
        mQuestionRv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        ItemDivider itemDivider = new ItemDivider(this);
        itemDivider.setLeftRightMargin(super.getResources().getDimensionPixelOffset(R.dimen.size_level3));
        mQuestionRv.addItemDecoration(itemDivider);
        mQuestionRv.setAdapter(mQuestionAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search_cancel) {
            backward();
        } else if (v.getId() == R.id.tv_search_addQuestion) {
            // Clears any saved question draft before opening the first add-question step.
            QuestionDraftsUtil.clearQuestion();
            forward(AddQuestion1Activity.class);
        }
    }

    /**
     * 搜索结果的item点击事件
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // The detail screen receives the tapped question's question_id under the key
        // EXTRA_QUESTION_ID, and the forward animation runs after that activity is started.
        Intent questionDetailIntent = new Intent(this, QuestionDetailActivity.class);
        questionDetailIntent.putExtra("EXTRA_QUESTION_ID", mQuestionAdapter.getItem(position).question_id);

        startActivity(questionDetailIntent);
        super.executeForwardAnim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit fires a page-1 request for the trimmed text, so typing sends one request per
        // change. An empty or all-space field clears the list and sends none.
        String question = mSearchCet.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            mQuestionAdapter.clear();
            return;
        }

        searchQuestion(question, 1);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh repeats the page-1 search. With empty text it ends the refresh at once,
        // because no request is sent whose onFinish would end it.
        KeyboardUtil.closeKeyboard(this);

        String question = mSearchCet.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            mQuestionRefresh.endRefreshing();
            return;
        }

        searchQuestion(question, 1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 已加载完全部页
        if (mSearchQuestion.search.current_page >= mSearchQuestion.search.max_page) {
            ToastUtil.show(R.string.search_no_question_hint);
            return false;
        }

        // Requests the page after the last one loaded. For example, current_page 2 of max_page 3
        // asks for page 3, and once that response sets current_page to 3, the check above shows
        // the no-more hint and returns false. Returning true lets the layout keep its loading
        // state until onFinish ends it.
        ApiClient.searchQuestion(mSearchCet.getText().toString().trim(), mSearchQuestion.search.current_page + 1, new BBApiRespHandler<SearchQuestion>(this, this, false) {
            @Override
            protected void onSucess(SearchQuestion content, String msg) {
                mSearchQuestion = content;
                mQuestionAdapter.addMoreDatas(mSearchQuestion.search.list);
            }

            @Override
            protected void onFinish() {
                mQuestionRefresh.endLoadingMore();
            }
        });
        return true;
    }

    /**
     * Runs a search for one page. On success the list is replaced, not appended, and the content
     * area and list are made visible, so they appear only after a first result is shown. onFinish
     * ends refreshing whether or not the response was used.
     */
    private void searchQuestion(final String question, int pageNumber) {
        ApiClient.searchQuestion(question, pageNumber, new BBApiRespHandler<SearchQuestion>(this, this, false) {
            @Override
            protected void onSucess(SearchQuestion content, String msg) {
                // The results of a text typed over since are not shown.
                if (!question.equals(mSearchCet.getText().toString().trim())) {
                    return;
                }
                mSearchQuestion = content;
                mQuestionAdapter.setDatas(mSearchQuestion.search.list);

                mContentLl.setVisibility(View.VISIBLE);
                mQuestionRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinish() {
                mQuestionRefresh.endRefreshing();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can track when this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
