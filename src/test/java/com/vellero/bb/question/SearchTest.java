/*
 * Drives the search screen against the backend in one ordered scenario. It asks 31 questions that
 * share a unique tag, then types the tag and checks the first page of 30, newest first. A
 * load-more must bring the 31st, and a second must report nothing more. It also checks that a row
 * tap opens that question's detail, that an empty box clears the list, and that "ask" opens a new
 * question with the draft cleared. Each step reads the adapter state left by the step before it.
 */
package com.vellero.bb.question;

import android.support.v7.widget.RecyclerView;

import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.model.Question;
import com.vellero.bb.ui.activity.question.AddQuestion1Activity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.activity.question.SearchActivity;
import com.vellero.bb.util.QuestionDraftsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingSearchesPagesAndOpens() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // The nanoTime tag makes the search match only the questions asked in this run.
        String tag = "search" + System.nanoTime();
        // 31 questions make one full page of 30 plus one, so paging gets exercised.
        for (int i = 0; i < 31; i++) {
            ask(me.auth, tag + " 第" + i + "问", "", "4");
        }
        SearchActivity search = open(SearchActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_search_question);
        BGARecyclerViewAdapter<?> adapter = (BGARecyclerViewAdapter<?>) list.getAdapter();

        // typing searches: a page is 30 questions, newest first
        type(search, R.id.cet_search_search, tag);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(30, adapter.getItemCount());
        // Newest first: the last question asked, "第30问", is on the first row.
        assertEquals(tag + " 第30问", text(search, R.id.tv_item_search_question_question));
        assertEquals("0个回答", text(search, R.id.tv_item_search_question_answerCount));

        // load more brings the 31st, then the list says there is no more
        BGARefreshLayout refresh = (BGARefreshLayout) search.findViewById(R.id.refresh_search_question);
        refresh.beginLoadingMore();
        waitFor(() -> adapter.getItemCount() == 31);
        // The oldest question, "第0问", lands at index 30, the 31st item.
        assertEquals(tag + " 第0问", ((Question) adapter.getItem(30)).question_content);
        loadMore(refresh);
        // With all 31 loaded, the next load-more finds nothing and shows search_no_question_hint.
        assertEquals(search.getString(R.string.search_no_question_hint), toast());

        // a tap opens the question of that row
        int position = list.getChildAdapterPosition(list.getChildAt(0));
        list.getChildAt(0).performClick();
        // The detail screen must receive the tapped row's question id, with 0 as the default when
        // the extra is missing.
        assertEquals(((Question) adapter.getItem(position)).question_id,
                next(search, QuestionDetailActivity.class).getIntent().getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));

        // emptying the box empties the list; "ask" starts a new question with a cleared draft
        type(search, R.id.cet_search_search, "");
        // The list is checked right after typing, with no wait, so clearing the box must empty the
        // list at once.
        assertEquals(0, adapter.getItemCount());
        // A draft title is saved before tapping ask, so the null afterwards shows ask cleared it.
        QuestionDraftsUtil.saveQuestionTitle("old draft");
        click(search, R.id.tv_search_addQuestion);
        next(search, AddQuestion1Activity.class);
        assertNull(QuestionDraftsUtil.getQuestionTitle());
    }
}
