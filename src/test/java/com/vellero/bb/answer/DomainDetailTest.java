/*
 * Robolectric tests of the domain detail screen, run against the backend through the statically
 * imported Backend helpers. The first test seeds domain 4 with enough questions to need a second
 * page. It loads more until the footer hint appears, then taps the first question row. Its finally
 * block deletes every seeded question, even when an assertion fails. The second test checks a
 * short domain's footer hint and a domain id that the server refuses.
 */
package com.vellero.bb.answer;

import android.widget.ListView;
import android.widget.TextView;

import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.DomainDetailActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DomainDetailTest {

    /**
     * ListView.getCount includes header and footer views, so both are subtracted to leave only
     * question rows; with one header, 20 questions and no footer this gives 20.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Field 4 gets 21 questions of this test, so it pages (20 a page); they are removed after. */
    @Test
    public void fieldShowsItsDescriptionAndPagesItsQuestions() throws Exception {
        Member me = signIn(ZHANG_SAN);
        long[] mine = new long[21];
        for (int i = 0; i < mine.length; i++) {
            mine[i] = ask(me.auth, "健康问题 " + i, "", "4");
        }
        try {
            DomainDetailActivity domain = open(DomainDetailActivity.class, DomainDetailActivity.EXTRA_DOMAIN_ID, 4);
            ListView list = (ListView) domain.findViewById(R.id.lv_domain_detail_question);
            waitFor(() -> rows(list) > 0);
            waitForLoading();
            assertEquals("医疗健康", title(domain));
            // The adapter's first view holds the domain's description rather than a question,
            // which is why rows() leaves it out.
            assertEquals("健康生活与医疗常识", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
            // With 21 seeded questions and 20 a page, the first page is full and more remain, so
            // no footer hint is added yet.
            assertEquals(20, rows(list));
            assertEquals(0, list.getFooterViewsCount());

            BGARefreshLayout refresh = (BGARefreshLayout) domain.findViewById(R.id.refresh_domain_detail_question);
            // At most ten rounds, ending as soon as the footer is added, so a list that never ends
            // fails the asserts below instead of looping forever; each round also waits two
            // seconds for the toast and footer to land.
            for (int i = 0; i < 10 && list.getFooterViewsCount() == 0; i++) {
                refresh.beginLoadingMore();
                waitForLoading();
                idle(2000);
            }
            assertTrue(rows(list) > 20);
            assertEquals(domain.getString(R.string.no_more_data), toast());
            assertEquals(1, list.getFooterViewsCount());

            // Position 1 is the first row after the description; the last seeded question,
            // mine[20], is expected there, so the list must put the newest first.
            list.performItemClick(null, 1, 0);
            assertEquals(mine[20], next(domain, QuestionDetailActivity.class).getIntent()
                    .getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));
        } finally {
            for (long qid : mine) {
                post("question/del", "auth", me.auth, "qid", String.valueOf(qid));
            }
        }
    }

    /** Started directly: nothing in the app opens this screen. */
    @Test
    public void shortListGetsTheHintAndAnUnknownFieldIsRefused() throws Exception {
        signIn(ZHANG_SAN);
        DomainDetailActivity domain = open(DomainDetailActivity.class, DomainDetailActivity.EXTRA_DOMAIN_ID, 5);
        ListView list = (ListView) domain.findViewById(R.id.lv_domain_detail_question);
        // The footer hint is added only once the server has no further page, so domain 5 is
        // expected to hold between 1 and 7 questions.
        waitFor(() -> list.getFooterViewsCount() == 1);
        assertTrue(rows(list) > 0 && rows(list) <= 7);
        // the hint under the list is no question: a tap on it opens nothing
        waitFor(() -> list.getChildCount() == list.getCount());
        tap(list, list.getChildCount() - 1);
        assertNull(Shadows.shadowOf(domain).peekNextStartedActivity());

        DomainDetailActivity unknown = open(DomainDetailActivity.class, DomainDetailActivity.EXTRA_DOMAIN_ID, 999);
        waitForLoading();
        assertEquals("领域不存在", toast());
        assertEquals(0, ((ListView) unknown.findViewById(R.id.lv_domain_detail_question)).getFooterViewsCount());
        // without a first page there is nothing to load more of
        BGARefreshLayout refresh = (BGARefreshLayout) unknown.findViewById(R.id.refresh_domain_detail_question);
        loadMore(refresh);
        // No load may stay pending after the refusal.
        assertFalse(refresh.isLoadingMore());
    }
}
