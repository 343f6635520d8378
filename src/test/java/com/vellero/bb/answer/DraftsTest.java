package com.vellero.bb.answer;

import android.view.View;
import android.widget.EditText;

import com.vellero.bb.Backend;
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

import static com.vellero.bb.answer.Qa.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    @Test
    public void draftsShowOnTheirTabsAndReopenTheirEditors() throws Exception {
        Backend.signIn(ZHANG, PWD);
        long qid = ask(auth(LI), "QA2 草稿箱里的回答会保留吗？", "3");
        ActivityController<AddAnswerActivity> answer = Robolectric.buildActivity(AddAnswerActivity.class,
                AddAnswerTest.editorOf(qid)).setup();
        AddAnswerTest.box(answer).setText("草稿里的回答");
        answer.get().onBackPressed();
        answer.pause().stop().destroy();
        AddQuestion1Activity ask = Robolectric.buildActivity(AddQuestion1Activity.class).setup().get();
        ((EditText) ask.findViewById(R.id.et_addquestion1_title)).setText("草稿里的问题？");
        ask.onBackPressed();

        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.ll_drafts_question).getVisibility());
        assertEquals("草稿里的问题？", text(drafts, R.id.tv_drafts_question_title));
        assertEquals(View.GONE, drafts.findViewById(R.id.tv_drafts_answer).getVisibility());
        drafts.findViewById(R.id.ll_drafts_question).performClick();
        AddQuestion1Activity question = Backend.next(drafts, AddQuestion1Activity.class);
        assertEquals("草稿里的问题？", text(question, R.id.et_addquestion1_title));

        drafts.findViewById(R.id.rb_drafts_answer).performClick();
        assertEquals(View.GONE, drafts.findViewById(R.id.ll_drafts_question).getVisibility());
        assertEquals("草稿里的回答", text(drafts, R.id.tv_drafts_answer));
        drafts.findViewById(R.id.tv_drafts_answer).performClick();
        AddAnswerActivity editor = Backend.next(drafts, AddAnswerActivity.class);
        assertEquals("草稿里的回答", text(editor, R.id.et_addanswer_answer));

        // the draft still answers its question
        right(editor);
        Backend.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        AnswerDetailActivity detail = Backend.next(editor, AnswerDetailActivity.class);
        Backend.waitFor(() -> title(detail).equals("QA2 草稿箱里的回答会保留吗？"));
    }
}
