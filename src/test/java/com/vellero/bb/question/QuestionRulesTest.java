/*
 * Three focused checks of the question detail screen against the backend, each signing in as
 * ZHANG_SAN and asking its own questions. After a refresh, the screen must drop a description and
 * field labels that an edit removed. A deleted question must show the server's message and leave
 * the title bar without a menu. The no-answer footer must not act as an answer when tapped.
 */
package com.vellero.bb.question;

import android.view.View;
import android.widget.ListView;

import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

    /** An edit that drops the description and fields shows on the next refresh: no stale label stays. */
    @Test
    public void detailFollowsAnEditedQuestion() throws Exception {
        Member me = signIn(ZHANG_SAN);
        long qid = ask(me.auth, "edited question", "question desc", "1,2,3");
        QuestionDetailActivity detail = openQuestion(qid);
        // Waits for the third field label, so the three-field state is on screen before the edit.
        waitFor(() -> detail.findViewById(R.id.tv_question_detail_domain3).getVisibility() == View.VISIBLE);

        // The update sends no description and only field 4, so the description and the second and
        // third labels have nothing left to show.
        post("question/update", "auth", me.auth, "qid", String.valueOf(qid), "title", "edited again", "fields", "4");
        ((BGARefreshLayout) detail.findViewById(R.id.refresh_question_detail_answer)).beginRefreshing();
        waitFor(() -> "edited again".equals(text(detail, R.id.tv_question_detail_title)));
        // The views must be GONE, not just emptied, so no blank gap or stale label remains.
        for (int id : new int[]{R.id.tv_question_detail_desc, R.id.tv_question_detail_domain2, R.id.tv_question_detail_domain3}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
    }

    /** A question that fails to load shows the server's message and offers no menu of the one seen before. */
    @Test
    public void aQuestionThatFailsToLoadOffersNoMenu() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // A question is loaded successfully first, so a menu from an earlier screen would exist
        // and could wrongly carry over.
        QuestionDetailActivity seen = openQuestion(ask(me.auth, "seen before", "", "1"));
        waitFor(() -> "seen before".equals(text(seen, R.id.tv_question_detail_title)));
        long gone = ask(me.auth, "gone", "", "1");
        // Deleted on the server before its screen opens, so the load returns the server's error.
        post("question/del", "auth", me.auth, "qid", String.valueOf(gone));

        QuestionDetailActivity detail = openQuestion(gone);
        waitForToast("问题不存在");
        // Clears dialogs recorded earlier, so a null latest dialog proves the tap opened nothing.
        ShadowDialog.reset();
        clickTitleRight(detail);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A tap on the no-answer hint under a question opens nothing (it is not an answer). */
    @Test
    public void theNoAnswerHintIsNotAnAnswer() throws Exception {
        Member me = signIn(ZHANG_SAN);
        QuestionDetailActivity detail = openQuestion(ask(me.auth, "no answers", "", "1"));
        ListView answers = (ListView) detail.findViewById(R.id.lv_question_detail_answer);
        // One footer and two children: the hint footer plus one other child, with no answer rows.
        waitFor(() -> answers.getFooterViewsCount() == 1 && answers.getChildCount() == 2);
        // Position 1 is the hint footer.
        tap(answers, 1);
        assertNull(Shadows.shadowOf(detail).peekNextStartedActivity());
    }
}
