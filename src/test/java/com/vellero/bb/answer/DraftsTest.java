/*
 * Pressing back in the answer editor and then in the question editor leaves one draft of each, and
 * the drafts screen must list them on separate tabs. Tapping a draft reopens its editor with the
 * text restored. The answer is written by ZHANG_SAN to a question asked under LI_SI's auth.
 * Submitting the reopened answer must still reach that question, as the answer detail title shows.
 */
package com.vellero.bb.answer;

import android.view.View;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.answer.AddAnswerActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.mine.DraftsActivity;
import com.vellero.bb.ui.activity.question.AddQuestion1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    @Test
    public void draftsShowOnTheirTabsAndReopenTheirEditors() throws Exception {
        signIn(ZHANG_SAN);
        // The question is asked under another member's auth, so the draft answers someone else's
        // question.
        long qid = ask(signInElsewhere(LI_SI), "草稿箱里的回答会保留吗？", "", "3");
        ActivityController<AddAnswerActivity> answer = Robolectric.buildActivity(AddAnswerActivity.class,
                AddAnswerTest.editorOf(qid)).setup();
        AddAnswerTest.box(answer).setText("草稿里的回答");
        // Back with text in the box is what keeps the draft; the controller then ends the editor's
        // lifecycle, so drafts is opened with no editor alive.
        answer.get().onBackPressed();
        answer.pause().stop().destroy();
        AddQuestion1Activity ask = open(AddQuestion1Activity.class);
        type(ask, R.id.et_addquestion1_title, "草稿里的问题？");
        ask.onBackPressed();

        DraftsActivity drafts = open(DraftsActivity.class);
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.ll_drafts_question).getVisibility());
        assertEquals("草稿里的问题？", text(drafts, R.id.tv_drafts_question_title));
        // The question tab shows first, and the answer draft stays hidden until its tab is chosen.
        assertEquals(View.GONE, drafts.findViewById(R.id.tv_drafts_answer).getVisibility());
        click(drafts, R.id.ll_drafts_question);
        AddQuestion1Activity question = next(drafts, AddQuestion1Activity.class);
        assertEquals("草稿里的问题？", text(question, R.id.et_addquestion1_title));

        // Switching tabs hides the question draft's row.
        click(drafts, R.id.rb_drafts_answer);
        assertEquals(View.GONE, drafts.findViewById(R.id.ll_drafts_question).getVisibility());
        assertEquals("草稿里的回答", text(drafts, R.id.tv_drafts_answer));
        click(drafts, R.id.tv_drafts_answer);
        AddAnswerActivity editor = next(drafts, AddAnswerActivity.class);
        assertEquals("草稿里的回答", text(editor, R.id.et_addanswer_answer));

        // the draft still answers its question
        clickTitleRight(editor);
        // Submitting starts the detail screen only after the server answers, so the test waits for
        // that start.
        waitForStart(editor);
        AnswerDetailActivity detail = next(editor, AnswerDetailActivity.class);
        waitFor(() -> title(detail).equals("草稿箱里的回答会保留吗？"));
    }
}
