package com.vellero.bb.answer;

import android.content.Intent;
import android.widget.EditText;

import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.answer.AddAnswerActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.util.AnswerDraftsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.vellero.bb.answer.Qa.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAnswerTest {

    /** Opens the answer editor from the question's add button, as the app does. */
    static Intent editorOf(long qid) throws Exception {
        QuestionDetailActivity question = open(QuestionDetailActivity.class, QuestionDetailActivity.EXTRA_QUESTION_ID, qid);
        Backend.waitFor(() -> text(question, R.id.tv_question_detail_title).length() > 0);
        question.findViewById(R.id.btn_question_detail_addAnswer).performClick();
        return shadowOf(question).getNextStartedActivity();
    }

    static EditText box(ActivityController<AddAnswerActivity> editor) {
        return (EditText) editor.get().findViewById(R.id.et_addanswer_answer);
    }

    @Test
    public void answerIsDraftedSubmittedAndEditedFromItsMenu() throws Exception {
        Member me = Backend.signIn(ZHANG, PWD);
        long qid = ask(auth(LI), "QA2 如何写好一个回答？", "1");
        Intent intent = editorOf(qid);
        ActivityController<AddAnswerActivity> editor = Robolectric.buildActivity(AddAnswerActivity.class, intent).setup();
        right(editor.get());
        assertEquals(str(R.string.invalid_answer_emp_tip), toast());

        // back keeps the draft, and the editor restores it
        box(editor).setText("先写一半");
        editor.get().onBackPressed();
        assertEquals(str(R.string.cache_draft_box), toast());
        editor.pause().stop().destroy();
        editor = Robolectric.buildActivity(AddAnswerActivity.class, intent).setup();
        assertEquals("先写一半", box(editor).getText().toString());

        // the autosave timer keeps what is typed (it ticks on resume, then every 30 s)
        box(editor).setText("先写一大半");
        editor.pause().stop().restart().resume();
        Backend.waitFor(() -> "先写一大半".equals(AnswerDraftsUtil.getAnswer()));

        box(editor).setText("写完的回答");
        right(editor.get());
        AddAnswerActivity sent = editor.get();
        Backend.waitFor(() -> shadowOf(sent).peekNextStartedActivity() != null);
        AnswerDetailActivity detail = Backend.next(sent, AnswerDetailActivity.class);
        assertTrue(sent.isFinishing());
        assertFalse(AnswerDraftsUtil.isHaveAnswer());
        editor.pause().stop().destroy();
        Backend.waitFor(() -> text(detail, R.id.tv_answer_detail_answer).equals("写完的回答"));

        QuestionDetailActivity again = open(QuestionDetailActivity.class, QuestionDetailActivity.EXTRA_QUESTION_ID, qid);
        Backend.waitFor(() -> !again.findViewById(R.id.btn_question_detail_addAnswer).isEnabled());

        // edit from the answer's menu: answer/edit, then the editor saves through answer/update
        right(detail);
        tap(R.id.tv_edit_answer);
        Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActivityController<AddAnswerActivity> edit = Robolectric.buildActivity(AddAnswerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        assertEquals(str(R.string.edit_answer), title(edit.get()));
        assertEquals("写完的回答", box(edit).getText().toString());
        box(edit).setText("改过的回答");
        right(edit.get());
        Backend.waitFor(() -> edit.get().isFinishing());
        edit.pause().stop().destroy();
        long answerId = detail.getIntent().getLongExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, 0);
        assertEquals("改过的回答", data(Backend.post("answer", "auth", me.auth, "answer_id", String.valueOf(answerId)))
                .getAsJsonObject("answer").get("answer_content").getAsString());
    }

    @Test
    public void refusedAnswerStaysInTheEditorAndBlankBackDropsTheDraft() throws Exception {
        Backend.signIn(ZHANG, PWD);
        String li = auth(LI);
        long qid = ask(li, "QA2 马上就删的问题？", "2");
        ActivityController<AddAnswerActivity> editor = Robolectric.buildActivity(AddAnswerActivity.class, editorOf(qid)).setup();
        Backend.post("question/del", "auth", li, "qid", String.valueOf(qid));
        box(editor).setText("来不及的回答");
        right(editor.get());
        settle();
        assertEquals("问题不存在", toast());
        assertFalse(editor.get().isFinishing());
        assertEquals(qid, AnswerDraftsUtil.getAnswerQuestionId());

        box(editor).setText("   ");
        editor.get().onBackPressed();
        assertFalse(AnswerDraftsUtil.isHaveAnswer());
        editor.pause().stop().destroy();
    }
}
