/*
 * Shows recommended articles in a pull-to-refresh list with paging, and opens a tapped article by
 * passing its url and title to AritcleWebClient. The adapter is built in setListener and attached
 * in processLogic, so setListener must run first. A refresh asks for page 1 and replaces the list,
 * while load-more asks for the page after the last response's current_page and appends it; both
 * overwrite the shared mArticleRecommend. The screen width saved in initView sizes each row's
 * thumbnail in the static adapter.
 */
package com.vellero.bb.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Article;
import com.vellero.bb.model.resp.ArticleRecommend;
import com.vellero.bb.ui.activity.article.AritcleWebClient;
import com.vellero.bb.ui.activity.article.ArticleSearchActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.ui.widget.ItemDivider;
import com.vellero.bb.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 文章模块
 */
public class ArticleFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener {
    private RecyclerView mArticleLv;
    private ArticleAdapter mArticleAdapter;
    private BGARefreshLayout mArticleRefresh;

    /**
     * Last page response received, read by load-more for current_page and max_page; each refresh
     * or load-more success replaces it.
     */
    private ArticleRecommend mArticleRecommend;
    private EmptyView mEmptyView;

    /**
     * Static so the static ArticleAdapter can read the width without a fragment reference; it
     * stays 0 until initView runs and is shared by all instances of this fragment.
     */
    static int screenwidth;
    static int screenheight;
    WindowManager wm;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_article);
        mEmptyView = getViewById(R.id.article_emptyview);
        mArticleRefresh = getViewById(R.id.refresh_article);
        mArticleLv = getViewById(R.id.lv_article);
        wm = (WindowManager) getContext().getSystemService(Context.
                WINDOW_SERVICE);
        screenwidth = wm.getDefaultDisplay().getWidth();
        screenheight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void setListener() {
        getViewById(R.id.et_article_search).setOnClickListener(this);
        mArticleRefresh.setDelegate(this);
        mArticleAdapter = new ArticleAdapter(mArticleLv);
        mArticleAdapter.setOnItemChildClickListener(this);
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mArticleRefresh.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));

        mArticleLv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        mArticleLv.addItemDecoration(new ItemDivider(mApp));
        mArticleLv.setAdapter(mArticleAdapter);

        // Starts the first load for page 1; onBGARefreshLayoutBeginLoadingMore pages on from the
        // mArticleRecommend that this load fills.
        mArticleRefresh.beginRefreshing();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_empty_refresh) {
            // The empty view's retry button starts the same page-1 load as a pull-down.
            mArticleRefresh.beginRefreshing();
        } else if (v.getId() == R.id.et_article_search) {
            mActivity.forward(ArticleSearchActivity.class);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Page 1 is always requested, so a refresh also resets the paging that load-more continues
        // from.
        ApiClient.getArticleRecommend(1, new BBApiRespHandler<ArticleRecommend>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(ArticleRecommend content, String msg) {
                mArticleRecommend = content;
                // On an empty or missing first page only the empty view changes; the adapter keeps
                // its earlier rows.
                if (mArticleRecommend.article.list == null || mArticleRecommend.article.list.size() <= 0) {
                    mEmptyView.showEmptyView(R.string.toast_recommend_article);
                } else {
                    mEmptyView.showContentView();
                    mArticleAdapter.setDatas(mArticleRecommend.article.list);
                }
            }

            @Override
            protected void onFinish() {
                mArticleRefresh.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // mArticleRecommend is still null until the first load succeeds, so there is nothing to
        // load more of before that. Returning false tells the refresh layout that no load was
        // started.
        if (mArticleRecommend == null || mArticleRecommend.article.current_page >= mArticleRecommend.article.max_page) {
            ToastUtil.show(R.string.no_more_data);
            return false;
        } else {
            // Example: with current_page 2 and max_page 3 this asks for page 3; that response
            // replaces mArticleRecommend, so the next attempt sees 3 >= 3 and only shows the
            // no-more-data toast.
            ApiClient.getArticleRecommend(mArticleRecommend.article.current_page + 1, new BBApiRespHandler<ArticleRecommend>(mActivity, mActivity, false) {
                @Override
                protected void onSucess(ArticleRecommend content, String msg) {
                    mArticleRecommend = content;
                    // Appends rather than replaces, so rows from earlier pages stay above the new
                    // ones.
                    mArticleAdapter.addMoreDatas(mArticleRecommend.article.list);
                }

                @Override
                protected void onFinish() {
                    mArticleRefresh.endLoadingMore();
                }
            });
            // True tells the layout a load is under way; it stays in the loading state until
            // onFinish calls endLoadingMore.
            return true;
        }
    }

    @Override
    public void onItemChildClick(ViewGroup viewGroup, View childView, int position) {
        if (childView.getId() == R.id.ll_item_article) {
            Intent intent = new Intent(mActivity, AritcleWebClient.class);
            // The url and title travel under the WEB_URL and TITLE_CONTENT keys, which the
            // receiving activity must read by those names.
            intent.putExtra("WEB_URL", mArticleAdapter.getItem(position).url);
            intent.putExtra("TITLE_CONTENT", mArticleAdapter.getItem(position).title);
            mActivity.forward(intent);
        }
    }

    /**
     * Binds Article items into item_article rows; being static, it reads the screen width from
     * ArticleFragment's static field instead of from a fragment instance.
     */
    private static class ArticleAdapter extends BGARecyclerViewAdapter<Article> {
        private ImageLoader mImageLoader;
        private ViewGroup.LayoutParams param;

        public ArticleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_article);
            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            // Registers only the ll_item_article child, which is the id onItemChildClick checks
            // for.
            viewHolderHelper.setItemChildClickListener(R.id.ll_item_article);
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Article article) {
            // The thumbnail scales with screen width against a 320 baseline using integer math: on
            // a 1080-pixel-wide screen it becomes 1080*70/320 = 236 by 1080*58/320 = 195 pixels.
            param = viewHolderHelper.getView(R.id.iv_itemt_article_img).getLayoutParams();
            param.width = ArticleFragment.screenwidth * 70 / 320;
            param.height = ArticleFragment.screenwidth * 58 / 320;
            viewHolderHelper.getView(R.id.iv_itemt_article_img).setLayoutParams(param);
            viewHolderHelper.setText(R.id.tv_item_article_time, article.title);
            viewHolderHelper.setText(R.id.tv_item_article_content, article.message);
            // article_read_num is a format string filled with the article's view count.
            viewHolderHelper.setText(R.id.tv_item_article_readnum, String.format(mContext.getString(R.string.article_read_num), article.views));
            mImageLoader.displayImage(article.img, (ImageView) viewHolderHelper.getView(R.id.iv_itemt_article_img), App.getDefaultImgOptions());
        }
    }
}
