/*
 * Binds Article items into the item_search_article row layout for a RecyclerView, showing each
 * article's title and its view count.
 */
package com.vellero.bb.ui.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.vellero.bb.R;
import com.vellero.bb.model.Article;

/**
 * 文章相关的{@link BGARecyclerViewAdapter}
 */
public class ArticleAdapter extends BGARecyclerViewAdapter<Article> {
    public ArticleAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_search_article);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Article article) {
        helper.setText(R.id.tv_item_search_article_article, article.title);
        // The view count is formatted into the param_article_view_count string resource, which
        // needs one placeholder for views.
        helper.setText(R.id.tv_item_search_article_viewCount,
                String.format(mContext.getString(R.string.param_article_view_count), article.views));
    }

}
