/*
 * Covers the Articles tab, the article page with its share menu and back key, and the advert
 * carousel on the questions tab. Expected content comes from direct backend calls with the
 * member's auth. openedPage is shared with the search test and checks that the page screen loads
 * the article url with the auth appended. Each test signs in first, because the screens read the
 * stored member.
 */
package com.vellero.bb.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.article.AritcleWebClient;
import com.vellero.bb.ui.widget.wheelview.ImageCycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Articles tab, an article page with its share menu, and the advert carousel of the questions tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /** The article screen the given one opened, once its page was handed to the web view. */
    static WebView openedPage(android.app.Activity from, String url, Member me) throws Exception {
        AritcleWebClient page = next(from, AritcleWebClient.class);
        WebView web = (WebView) page.findViewById(R.id.article_web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The server's url already carries a query, so the auth is joined with an ampersand, as in
        // "/article/2?from=app&auth=" followed by the token.
        assertEquals(url + "&auth=" + me.auth, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void articlesTabListsRefreshesAndOpensAnArticleToShare() throws Exception {
        Member me = signIn(ZHANG_SAN);
        MainActivity main = open(MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_article);
        waitFor(() -> list.getChildCount() > 0);

        // A page size of 10 matches what the tab shows before any load-more.
        JsonArray articles = call(me.auth, "article", "page", "1", "size", "10").getAsJsonObject("article").getAsJsonArray("list");
        JsonObject first = articles.get(0).getAsJsonObject();
        assertEquals(articles.size(), list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(first.get("title").getAsString(), text(row, R.id.tv_item_article_time));
        assertEquals(first.get("message").getAsString(), text(row, R.id.tv_item_article_content));
        assertEquals("阅读 " + first.get("views").getAsInt(), text(row, R.id.tv_item_article_readnum));
        // the picture takes 70/320 by 58/320 of the screen's width
        int screen = main.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams picture = row.findViewById(R.id.iv_itemt_article_img).getLayoutParams();
        // Integer division on the screen width: a 1080-pixel screen gives 75600/320 = 236 wide and
        // 62640/320 = 195 high.
        assertEquals(screen * 70 / 320, picture.width);
        assertEquals(screen * 58 / 320, picture.height);

        // loading more adds the next pages, then says there is no more
        int all = call(me.auth, "article", "page", "1", "size", "1000").getAsJsonObject("article").getAsJsonArray("list").size();
        assertTrue(all > articles.size());
        BGARefreshLayout refresh = (BGARefreshLayout) main.findViewById(R.id.refresh_article);
        // Each round waits until rows were added and the load has ended, so the next
        // beginLoadingMore never starts while one is still running.
        while (list.getAdapter().getItemCount() < all) {
            int shown = list.getAdapter().getItemCount();
            refresh.beginLoadingMore();
            waitFor(() -> list.getAdapter().getItemCount() > shown && !refresh.isLoadingMore());
        }
        assertEquals(all, list.getAdapter().getItemCount());
        refresh.beginLoadingMore();
        assertEquals(main.getString(R.string.no_more_data), toast());
        assertFalse(refresh.isLoadingMore());

        // the article is read elsewhere; the refresh button asks again and shows the new count
        String url = first.get("url").getAsString();
        // This fetch should add one view, and the refreshed first row must show the count plus
        // one.
        assertTrue(fetch(url, null).contains(first.get("title").getAsString()));
        // Scrolled back to the top so that child 0 is again the first article after the refresh.
        list.scrollToPosition(0);
        click(main, R.id.btn_empty_refresh);
        waitFor(() -> list.getAdapter().getItemCount() == articles.size()
                && text(list.getChildAt(0), R.id.tv_item_article_readnum).equals("阅读 " + (first.get("views").getAsInt() + 1)));
        assertEquals(View.VISIBLE, list.getVisibility());

        list.getChildAt(0).performClick();
        WebView web = openedPage(main, url, me);
        AritcleWebClient page = (AritcleWebClient) web.getContext();
        // The share button is the second child of the page's title bar.
        View share = ((ViewGroup) page.findViewById(R.id.article_titlebar)).getChildAt(1);
        // no WeChat here: both WeChat shares end quietly
        for (int id : new int[]{R.id.tv_share_wxhy, R.id.tv_share_pyq}) {
            // The menu is reopened each round because any choice closes it.
            share.performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            menu.findViewById(id).performClick();
            assertFalse(menu.isShowing());
        }
        // no QQ either: its failure is told
        mountExternalStorage();
        share.performClick();
        clickInDialog(R.id.tv_share_qqhy);
        // Runs the tasks posted to the main looper so the failure toast has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.qq_failure_tip), toast());
        assertNull(shadowOf(page).getNextStartedActivity());

        share.performClick();
        clickInDialog(R.id.tv_share_sms);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the title and url joined with no separator.
        assertEquals(first.get("title").getAsString() + url, sms.getStringExtra("sms_body"));
    }

    @Test
    public void backOnAnArticleGoesBackInThePageFirst() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // Opened directly with a url that already has a query, to check that the auth is appended
        // the same way.
        Intent intent = new Intent().putExtra(AritcleWebClient.WEB_URL, get().baseUrl() + "/article/2?from=app");
        AritcleWebClient page = Robolectric.buildActivity(AritcleWebClient.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.article_web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(get().baseUrl() + "/article/2?from=app&auth=" + me.auth, shadowOf(web).getLastLoadedUrl());

        // The shadow lets the test decide whether the page has history: with history, back steps
        // back once and the screen stays; without it, back finishes the screen.
        shadowOf(web).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void advertsCycleWhileShownAndOpenTheirArticle() throws Exception {
        Member me = signIn(LI_SI);
        // The controller is kept so the test can pause and resume the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.rb_main_home);
        JsonArray adverts = call(me.auth, "article/advertise", "page", "1", "size", "5").getAsJsonObject("article").getAsJsonArray("list");
        waitFor(() -> main.findViewById(R.id.ad_view) != null);
        ImageCycleView cycle = (ImageCycleView) main.findViewById(R.id.ad_view);
        ViewPager pager = (ViewPager) cycle.getChildAt(0);
        // The pager holds one child per advert fetched above, whose count was up to 5.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == adverts.size());
        // The carousel's second child holds one indicator per advert.
        assertEquals(adverts.size(), ((ViewGroup) cycle.getChildAt(1)).getChildCount());

        // pages turn by themselves every 3 s, round again after the last
        assertEquals(0, pager.getCurrentItem());
        idle(3000);
        assertEquals(1, pager.getCurrentItem());
        // From page 1, one further turn per remaining advert wraps back to 0; with 5 adverts that
        // is 3000 × 4 = 12000 ms, through pages 2, 3, 4 and then 0.
        idle(3000 * (adverts.size() - 1));
        assertEquals(0, pager.getCurrentItem());
        // and stand still while the screen is not shown
        controller.pause();
        // Ten seconds would be three turns if the cycling kept running while paused.
        idle(10000);
        assertEquals(0, pager.getCurrentItem());
        controller.resume();

        ImageView second = (ImageView) pager.getChildAt(1);
        second.performClick();
        openedPage(main, adverts.get(1).getAsJsonObject().get("url").getAsString(), me);
    }
}
