package com.vellero.bb.article;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.article.ArticleSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ArticleSearchTest {

    @Test
    public void typingSearchesTitlesAndATapOpensTheArticle() throws Exception {
        Member me = Backend.signIn("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.et_article_search).performClick();
        ArticleSearchActivity search = Backend.next(main, ArticleSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.cet_article_search_search);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_article_search_article);
        assertEquals(View.GONE, search.findViewById(R.id.ll_article_search_content).getVisibility());

        box.setText("入门");
        JsonArray found = Backend.post("index/search_article", "auth", me.auth, "q", "入门", "page", "1", "size", "20")
                .getAsJsonObject("data").getAsJsonObject("search").getAsJsonArray("list");
        Backend.waitFor(() -> list.getChildCount() == found.size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_article_search_content).getVisibility());
        String title = found.get(0).getAsJsonObject().get("title").getAsString();
        assertEquals(title, ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_search_article_article)).getText().toString());
        assertEquals(found.get(0).getAsJsonObject().get("views").getAsInt() + "次阅读",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_search_article_viewCount)).getText().toString());

        // all found on one page: loading more says there is nothing more
        BGARefreshLayout refresh = (BGARefreshLayout) search.findViewById(R.id.refresh_article_search_article);
        refresh.beginLoadingMore();
        assertEquals(search.getString(R.string.search_no_question_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isLoadingMore());

        list.getChildAt(0).performClick();
        ArticleTest.openedPage(search, found.get(0).getAsJsonObject().get("url").getAsString(), me);

        // an emptied box clears the list
        box.setText("");
        Backend.waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
