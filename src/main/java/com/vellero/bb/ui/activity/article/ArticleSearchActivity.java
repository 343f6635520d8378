/*
 * Searches articles while the user types and lists the results in a pull-to-refresh RecyclerView.
 * Each text change, and each pull-down with a non-blank query, requests page 1 through
 * searchArticle, which replaces the list and reveals the result area. Loading more requests the
 * next page and appends it. mArticleSearch holds the last response, and its current_page and
 * max_page are the paging state that loading more depends on. Tapping a result opens
 * AritcleWebClient with that item's url.
 */
package com.vellero.bb.ui.activity.article;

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
import com.vellero.bb.model.resp.SearchArticle;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.adapter.ArticleAdapter;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.ClearEditText;
import com.vellero.bb.ui.widget.ItemDivider;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.ToastUtil;

public class ArticleSearchActivity extends BaseActivity implements BGAOnRVItemClickListener, TextWatcher, BGARefreshLayout.BGARefreshLayoutDelegate {
    private ClearEditText mSearchCet;

    private LinearLayout mContentLl;
    private BGARefreshLayout mArticleRefresh;
    private RecyclerView mArticleRv;

    private ArticleAdapter mArticleAdapter;

    /**
     * Null until a search succeeds; onBGARefreshLayoutBeginLoadingMore reads its paging fields, so
     * a search must have succeeded before more can load.
     */
    private SearchArticle mArticleSearch;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_artcle_search);

        mSearchCet = getViewById(R.id.cet_article_search_search);

        mContentLl = getViewById(R.id.ll_article_search_content);
        mArticleRefresh = getViewById(R.id.refresh_article_search_article);
        mArticleRv = getViewById(R.id.rv_article_search_article);
    }

    @Override
    protected void setListener() {
        getViewById(R.id.tv_article_search_cancel).setOnClickListener(this);

        mSearchCet.addTextChangedListener(this);
        // The search key only hides the keyboard, because searches already start on each text
        // change; returning true consumes every editor action.
        mSearchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.closeKeyboard(ArticleSearchActivity.this);
                }
                return true;
            }
        });

        mArticleRefresh.setDelegate(this);
        mArticleAdapter = new ArticleAdapter(mArticleRv);
        mArticleAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mArticleRefresh.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));

        mArticleRv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        ItemDivider itemDivider = new ItemDivider(this);
        itemDivider.setLeftRightMargin(getResources().getDimensionPixelOffset(R.dimen.size_level3));
        mArticleRv.addItemDecoration(itemDivider);
        mArticleRv.setAdapter(mArticleAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_article_search_cancel) {
            backward();
        }
    }

    @Override
    public void onRVItemClick(ViewGroup viewGroup, View itemView, int position) {
        Intent intent = new Intent(ArticleSearchActivity.this, AritcleWebClient.class);
        // Only WEB_URL is passed, so on the opened page the share methods read a null
        // TITLE_CONTENT.
        intent.putExtra(AritcleWebClient.WEB_URL, mArticleAdapter.getItem(position).url);
        startActivity(intent);
        executeForwardAnim();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A blank query ends the refresh straight away, so the header does not stay in its
        // refreshing state.
        KeyboardUtil.closeKeyboard(this);

        String searchKey = mSearchCet.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            mArticleRefresh.endRefreshing();
        } else {
            searchArticle(searchKey, 1);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Stops once the last response is at or past its last page; for example current_page 3
        // with max_page 3 shows the toast, and returning false tells the layout that no load
        // started.
        if (mArticleSearch.search.current_page >= mArticleSearch.search.max_page) {
            ToastUtil.show(R.string.search_no_question_hint);
            return false;
        }

        // The query is read again from the edit box and paired with the stored response's page
        // plus one.
        ApiClient.searchAriticle(mSearchCet.getText().toString().trim(), mArticleSearch.search.current_page + 1, new BBApiRespHandler<SearchArticle>(this, this, false) {
            @Override
            protected void onSucess(SearchArticle content, String msg) {
                // Replacing mArticleSearch moves current_page forward, so the next load-more asks
                // for the page after this one.
                mArticleSearch = content;
                mArticleAdapter.addMoreDatas(mArticleSearch.search.list);
            }

            @Override
            protected void onFinish() {
                mArticleRefresh.endLoadingMore();
            }
        });

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied box clears the list without a request; any other text starts a new page-1
        // search.
        String searchKey = mSearchCet.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            mArticleAdapter.clear();
        } else {
            searchArticle(searchKey, 1);
        }
    }

    private void searchArticle(final String key, int page) {
        ApiClient.searchAriticle(key, page, new BBApiRespHandler<SearchArticle>(this, this, false) {
            @Override
            protected void onSucess(SearchArticle content, String msg) {
                // The results of a text typed over since are not shown.
                if (!key.equals(mSearchCet.getText().toString().trim())) {
                    return;
                }
                mArticleSearch = content;
                // setDatas replaces the list instead of appending, since every caller passes page
                // 1.
                mArticleAdapter.setDatas(mArticleSearch.search.list);

                // The result area is revealed only after a successful search for the text still in
                // the box.
                mContentLl.setVisibility(View.VISIBLE);
                mArticleRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinish() {
                // Ends the refresh header for searches started by typing as well as for those
                // started by pulling down.
                mArticleRefresh.endRefreshing();
            }
        });
    }
}
