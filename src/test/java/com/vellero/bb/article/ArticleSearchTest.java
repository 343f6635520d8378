/*
 * Drives article search from the main screen's search box and checks the results against the same
 * search called directly on the backend. It covers load-more on a single page, opening an article,
 * and clearing the box. It also checks that a held, late response for text that has since been
 * overtyped does not replace the results on screen.
 */
package com.vellero.bb.article;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.article.ArticleSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ArticleSearchTest {

    @Test
    public void typingSearchesTitlesAndATapOpensTheArticle() throws Exception {
        Member me = signIn(LI_SI);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.et_article_search);
        ArticleSearchActivity search = next(main, ArticleSearchActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_article_search_article);
        // The results area stays hidden until a search returns something.
        assertEquals(View.GONE, search.findViewById(R.id.ll_article_search_content).getVisibility());

        type(search, R.id.cet_article_search_search, "入门");
        // The expected list comes from the same endpoint with page 1 and size 20, so the screen's
        // first page should match it row for row.
        JsonArray found = call(me.auth, "index/search_article", "q", "入门", "page", "1", "size", "20")
                .getAsJsonObject("search").getAsJsonArray("list");
        waitFor(() -> list.getChildCount() == found.size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_article_search_content).getVisibility());
        String title = found.get(0).getAsJsonObject().get("title").getAsString();
        assertEquals(title, text(list.getChildAt(0), R.id.tv_item_search_article_article));
        // The view count label is the number followed by a fixed suffix, for example 12 views
        // gives the number 12 and then that suffix.
        assertEquals(found.get(0).getAsJsonObject().get("views").getAsInt() + "次阅读",
                text(list.getChildAt(0), R.id.tv_item_search_article_viewCount));

        // all found on one page: loading more says there is nothing more
        BGARefreshLayout refresh = (BGARefreshLayout) search.findViewById(R.id.refresh_article_search_article);
        // Everything fits on the first page, so the refusal toast comes at once and no load stays
        // pending.
        refresh.beginLoadingMore();
        assertEquals(search.getString(R.string.search_no_question_hint), toast());
        assertFalse(refresh.isLoadingMore());

        list.getChildAt(0).performClick();
        ArticleTest.openedPage(search, found.get(0).getAsJsonObject().get("url").getAsString(), me);

        // an emptied box clears the list
        type(search, R.id.cet_article_search_search, "");
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());

        // a late answer for a text typed over does not replace the results of the text shown
        HeldCall late = new HeldCall("/api/index/search_article");
        type(search, R.id.cet_article_search_search, "习惯");
        // The request for the second text is now in flight and held.
        waitFor(() -> late.calls.get() == 1);
        // Typing the first text again must show its results while the older request is still held.
        type(search, R.id.cet_article_search_search, "入门");
        waitFor(() -> list.getChildCount() == found.size());
        // Released only after the newer results are shown, so a response that arrives late must
        // leave them as they are.
        late.release();
        assertEquals(found.size(), list.getChildCount());
        assertEquals(title, text(list.getChildAt(0), R.id.tv_item_search_article_article));
    }
}
