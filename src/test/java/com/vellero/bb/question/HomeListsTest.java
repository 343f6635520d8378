/*
 * Robolectric tests of the two question lists on the home tab of MainActivity, the all list and
 * the hot list. They cover paging, pull to refresh, loading more until the last page, opening
 * questions and answers, the search and ask buttons, the empty view, missing first pages, and the
 * pages coming back after the screen is recreated. Seeded questions carry a tag unique to the run
 * and are found by their text through Rows.row. loadAll keeps asking for more until the no more
 * data toast shows.
 */
package com.vellero.bb.question;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.vellero.bb.R;
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.question.AddQuestion1Activity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.activity.question.SearchActivity;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.vellero.netengine.OKVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static com.vellero.bb.question.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Test
    public void homeListsPageRefreshOpenAndAsk() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // The tag keeps this run's questions apart from others asked by the same member.
        String tag = "home-" + System.nanoTime();
        // Twenty fillers plus one answered question. Only the one asked in field 2 gets an answer,
        // from another member.
        for (int i = 0; i < 20; i++) {
            ask(me.auth, tag + " filler " + i, "", "1");
        }
        long answered = ask(me.auth, tag + " answered", "", "2");
        long answerId = answer(signInElsewhere(LI_SI), answered, tag + " answer");
        // Counts every question on the server in one request of size 1000, taken before the newest
        // question is asked.
        int total = call(me.auth, "", "size", "1000").getAsJsonObject("question").getAsJsonArray("list").size();

        // the article page shows first; the home tab switches to page 1
        MainActivity main = open(MainActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_article)).isChecked());
        click(main, R.id.rb_main_home);
        // Home is page 1 of the view pager, after the article page at 0.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_content)).getCurrentItem());

        // "all": page 1 newest first; a question without answers shows the server's text
        ListView all = (ListView) main.findViewById(R.id.rv_home_question);
        waitFor(() -> row(all, tag + " filler 19") != null);
        // Page 1 holds 21 adapter items. Item 1, not item 0, is where the newest question is
        // expected after the refresh below.
        assertEquals(21, all.getAdapter().getCount());
        View filler = row(all, tag + " filler 19");
        // A question with no answers shows the server's no-answer text in a visible view.
        assertEquals(View.VISIBLE, view(filler, R.id.tv_item_home_quesion_noanswer).getVisibility());
        assertEquals("暂无回答", text(filler, R.id.tv_item_home_quesion_noanswer));
        View row = row(all, tag + " answered");
        // Within one row, the question area opens the question and the answer area opens that
        // answer, each with its own id.
        click(row, R.id.ll_item_home_question_question);
        assertEquals(answered, next(main, QuestionDetailActivity.class).getIntent().getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));
        click(row, R.id.ll_item_home_question_answer);
        assertEquals(answerId, next(main, AnswerDetailActivity.class).getIntent().getLongExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, 0));

        // pull to refresh shows a question asked since; load more until the last page
        ask(me.auth, tag + " newest", "", "3");
        BGARefreshLayout allRefresh = (BGARefreshLayout) main.findViewById(R.id.refresh_home_question);
        // The refresh must bring in the question asked after the first load, at item 1 of the
        // adapter.
        allRefresh.beginRefreshing();
        waitFor(() -> (tag + " newest").equals(((Answer) all.getAdapter().getItem(1)).question.question_content));
        loadAll(allRefresh);
        // After every page is loaded, the all list holds total plus the newest question plus one
        // more item. The hot list holds total plus the newest question.
        assertEquals(total + 2, all.getAdapter().getCount());

        // "hot": its own pages; a tap opens the question
        click(main, R.id.brb_question_hot);
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.rv_home_hot_question);
        waitFor(() -> hot.getChildCount() > 0);
        loadAll((BGARefreshLayout) main.findViewById(R.id.refresh_home_hot_question));
        assertEquals(total + 1, hot.getAdapter().getItemCount());
        click(hot.getChildAt(0), R.id.ll_item_home_question_question);
        next(main, QuestionDetailActivity.class);

        // the search box; the ask button clears the draft
        click(main, R.id.et_home_search);
        next(main, SearchActivity.class);
        QuestionDraftsUtil.saveQuestionTitle("old draft");
        click(main, R.id.iv_home_ask_question);
        assertNull(QuestionDraftsUtil.getQuestionTitle());
        assertEquals("", text(next(main, AddQuestion1Activity.class), R.id.et_addquestion1_title));

        // an empty list (the shared replacement never has one: answered here) shows the empty view
        OKVolley.getOkHttpClient().interceptors().add(chain -> !chain.request().urlString().endsWith("/api/")
                ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).body(ResponseBody.create(
                MediaType.parse("application/json"), "{\"error\":0,\"data\":{\"question\":{\"current_page\":1,\"max_page\":1,\"list\":[]}}}")).build());
        allRefresh.beginRefreshing();
        // An empty list hides the refresh layout, and the empty message is in a view under the
        // same parent.
        waitFor(() -> allRefresh.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.toast_recommend_question), text(allRefresh.getParent(), R.id.tv_empty_msg));
    }

    /** With no network for the first pages, pulling up on the lists loads nothing, and nothing breaks. */
    @Test
    public void withoutAFirstPageNothingMoreIsLoaded() throws Exception {
        signIn(ZHANG_SAN);
        // Both list paths are cut off, so no first page arrives for the article, all or hot lists.
        offline("/api/article");
        offline("/api/");
        MainActivity main = open(MainActivity.class);
        waitForToast(main.getString(R.string.network_error_tip));
        for (int refresh : new int[]{R.id.refresh_article, R.id.refresh_home_question, R.id.refresh_home_hot_question}) {
            BGARefreshLayout layout = (BGARefreshLayout) main.findViewById(refresh);
            // With no first page, load more on each list must not start loading.
            loadMore(layout);
            assertFalse(layout.isLoadingMore());
        }
    }

    /**
     * The home tab's pages are its own: made again with the screen (turned on the mine tab while its
     * profile loads), they show again.
     */
    @Test
    public void homePagesComeBackWithTheScreen() throws Exception {
        signIn(ZHANG_SAN);
        get();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get(), R.id.rb_main_home);
        // The test waits for more than one row so a real page has loaded before the switch.
        waitFor(() -> ((ListView) screen.get().findViewById(R.id.rv_home_question)).getChildCount() > 1);
        // Switching to the mine tab starts its profile load, and the recreate happens while that
        // load is under way.
        click(screen.get(), R.id.rb_main_mine);
        screen.recreate();
        click(screen.get(), R.id.rb_main_home);
        waitFor(() -> {
            ListView all = (ListView) screen.get().findViewById(R.id.rv_home_question);
            // Each poll looks the list up again, since recreate replaces the views. A null, hidden
            // or empty list just keeps the poll going.
            return all != null && all.isShown() && all.getChildCount() > 1;
        });
    }

    /** Loads more pages until the list says there is no more. */
    private static void loadAll(BGARefreshLayout refresh) throws Exception {
        // Clears old toasts so a no-more toast from another list cannot end the loop early.
        ShadowToast.reset();
        String none = refresh.getContext().getString(R.string.no_more_data);
        // At most ten rounds. Each one asks for another page and waits, idling 300 ms per poll,
        // until loading stops; the assert then fails if the end was never reached.
        for (int i = 0; i < 10 && !none.equals(toast()); i++) {
            refresh.beginLoadingMore();
            waitFor(() -> {
                idle(300);
                return !refresh.isLoadingMore();
            });
        }
        assertEquals(none, toast());
    }
}
