package com.vellero.bb.question;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.vellero.bb.Backend;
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
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Test
    public void homeListsPageRefreshOpenAndAsk() throws Exception {
        Member me = Backend.signIn("13800000001", "123456");
        String tag = "qa1-home-" + System.nanoTime();
        for (int i = 0; i < 20; i++) {
            Qa.ask(me.auth, tag + " filler " + i, "", "1");
        }
        long answered = Qa.ask(me.auth, tag + " answered", "", "2");
        long answerId = Qa.answer(Qa.auth("13800000002"), answered, tag + " answer");
        int total = Backend.post("", "auth", me.auth, "size", "1000").getAsJsonObject("data")
                .getAsJsonObject("question").getAsJsonArray("list").size();

        // the article page shows first; the home tab switches to page 1
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_article)).isChecked());
        main.findViewById(R.id.rb_main_home).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_content)).getCurrentItem());

        // "all": page 1 newest first; a question without answers shows the server's text
        ListView all = (ListView) main.findViewById(R.id.rv_home_question);
        Backend.waitFor(() -> Qa.row(all, tag + " filler 19") != null);
        assertEquals(21, all.getAdapter().getCount());
        TextView noAnswer = (TextView) Qa.row(all, tag + " filler 19").findViewById(R.id.tv_item_home_quesion_noanswer);
        assertEquals(View.VISIBLE, noAnswer.getVisibility());
        assertEquals("暂无回答", noAnswer.getText().toString());
        View row = Qa.row(all, tag + " answered");
        row.findViewById(R.id.ll_item_home_question_question).performClick();
        assertEquals(answered, Backend.next(main, QuestionDetailActivity.class).getIntent().getLongExtra("EXTRA_QUESTION_ID", 0));
        row.findViewById(R.id.ll_item_home_question_answer).performClick();
        assertEquals(answerId, Backend.next(main, AnswerDetailActivity.class).getIntent().getLongExtra("EXTRA_ANSWER_ID", 0));

        // pull to refresh shows a question asked since; load more until the last page
        Qa.ask(me.auth, tag + " newest", "", "3");
        BGARefreshLayout allRefresh = (BGARefreshLayout) main.findViewById(R.id.refresh_home_question);
        allRefresh.beginRefreshing();
        Backend.waitFor(() -> (tag + " newest").equals(((Answer) all.getAdapter().getItem(1)).question.question_content));
        loadAll(allRefresh);
        assertEquals(total + 2, all.getAdapter().getCount());

        // "hot": its own pages; a tap opens the question
        main.findViewById(R.id.brb_question_hot).performClick();
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.rv_home_hot_question);
        Backend.waitFor(() -> hot.getChildCount() > 0);
        loadAll((BGARefreshLayout) main.findViewById(R.id.refresh_home_hot_question));
        assertEquals(total + 1, hot.getAdapter().getItemCount());
        hot.getChildAt(0).findViewById(R.id.ll_item_home_question_question).performClick();
        Backend.next(main, QuestionDetailActivity.class);

        // the search box; the ask button clears the draft
        main.findViewById(R.id.et_home_search).performClick();
        Backend.next(main, SearchActivity.class);
        QuestionDraftsUtil.saveQuestionTitle("old draft");
        main.findViewById(R.id.iv_home_ask_question).performClick();
        assertNull(QuestionDraftsUtil.getQuestionTitle());
        assertEquals("", Qa.text(Backend.next(main, AddQuestion1Activity.class), R.id.et_addquestion1_title));

        // an empty list (the shared replacement never has one: answered here) shows the empty view
        OKVolley.getOkHttpClient().interceptors().add(chain -> !chain.request().urlString().endsWith("/api/")
                ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).body(ResponseBody.create(
                MediaType.parse("application/json"), "{\"error\":0,\"data\":{\"question\":{\"current_page\":1,\"max_page\":1,\"list\":[]}}}")).build());
        allRefresh.beginRefreshing();
        Backend.waitFor(() -> allRefresh.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.toast_recommend_question),
                ((TextView) ((View) allRefresh.getParent()).findViewById(R.id.tv_empty_msg)).getText().toString());
    }

    /** Loads more pages until the list says there is no more. */
    private static void loadAll(BGARefreshLayout refresh) throws Exception {
        ShadowToast.reset();
        String none = refresh.getContext().getString(R.string.no_more_data);
        for (int i = 0; i < 10 && !none.equals(ShadowToast.getTextOfLatestToast()); i++) {
            refresh.beginLoadingMore();
            Backend.waitFor(() -> {
                Qa.idle(300);
                return !refresh.isLoadingMore();
            });
        }
        assertEquals(none, ShadowToast.getTextOfLatestToast());
    }
}
