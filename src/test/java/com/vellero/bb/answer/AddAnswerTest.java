/*
 * Tests the answer editor across a full lifecycle: validation, keeping drafts, autosave,
 * submission, editing an existing answer, and a refusal from the server. Robolectric does not
 * launch started activities, so each test takes the intent a screen started and builds the editor
 * from it, driving pause, stop and destroy by hand. The draft store, AnswerDraftsUtil, is shared
 * state that outlives each editor instance, and the tests read it to see what was kept or dropped.
 * Results are checked on the screens, in toasts, and directly against the server with the member's
 * auth.
 */
package com.vellero.bb.answer;

import android.content.Intent;
import android.widget.EditText;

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

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAnswerTest {

    /** Opens the answer editor from the question's add button, as the app does. */
    static Intent editorOf(long qid) throws Exception {
        // Waits for the question's title to load before tapping add, so the button acts on a
        // loaded question.
        QuestionDetailActivity question = openQuestion(qid);
        waitFor(() -> text(question, R.id.tv_question_detail_title).length() > 0);
        click(question, R.id.btn_question_detail_addAnswer);
        // getNextStartedActivity consumes the intent; callers build the editor from it and may
        // reuse it to reopen the same editor.
        return shadowOf(question).getNextStartedActivity();
    }

    static EditText box(ActivityController<AddAnswerActivity> editor) {
        return (EditText) editor.get().findViewById(R.id.et_addanswer_answer);
    }

    @Test
    public void answerIsDraftedSubmittedAndEditedFromItsMenu() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // The question is asked by a second member, so the signed-in member answers someone else's
        // question.
        long qid = ask(signInElsewhere(LI_SI), "如何写好一个回答？", "", "1");
        Intent intent = editorOf(qid);
        ActivityController<AddAnswerActivity> editor = Robolectric.buildActivity(AddAnswerActivity.class, intent).setup();
        clickTitleRight(editor.get());
        // Submitting an empty box is refused on the device with a toast and sends nothing.
        assertEquals(editor.get().getString(R.string.invalid_answer_emp_tip), toast());

        // back keeps the draft, and the editor restores it
        box(editor).setText("先写一半");
        editor.get().onBackPressed();
        assertEquals(editor.get().getString(R.string.cache_draft_box), toast());
        // Destroying the editor and building a new one from the same intent mimics leaving and
        // reopening it; the draft has to come back from the draft store.
        editor.pause().stop().destroy();
        editor = Robolectric.buildActivity(AddAnswerActivity.class, intent).setup();
        assertEquals("先写一半", box(editor).getText().toString());

        // the autosave timer keeps what is typed (it ticks on resume, then every 30 s)
        box(editor).setText("先写一大半");
        // A full stop and restart makes resume fire, and the draft store is polled because the
        // save happens on the timer rather than at once.
        editor.pause().stop().restart().resume();
        waitFor(() -> "先写一大半".equals(AnswerDraftsUtil.getAnswer()));
        // also after a dialog only covered it (paused, not stopped)
        box(editor).setText("先写一多半");
        editor.pause().resume();
        waitFor(() -> "先写一多半".equals(AnswerDraftsUtil.getAnswer()));

        box(editor).setText("写完的回答");
        clickTitleRight(editor.get());
        AddAnswerActivity sent = editor.get();
        // Submission waits for the server, so the test waits until the editor starts its next
        // screen before looking for it.
        waitForStart(sent);
        AnswerDetailActivity detail = next(sent, AnswerDetailActivity.class);
        assertTrue(sent.isFinishing());
        // A sent answer clears the draft, so the next editor opens blank.
        assertFalse(AnswerDraftsUtil.isHaveAnswer());
        editor.pause().stop().destroy();
        waitFor(() -> text(detail, R.id.tv_answer_detail_answer).equals("写完的回答"));

        QuestionDetailActivity again = openQuestion(qid);
        // Once the member has answered, the question's add button is disabled for them.
        waitFor(() -> !again.findViewById(R.id.btn_question_detail_addAnswer).isEnabled());

        // edit from the answer's menu: answer/edit, then the editor saves through answer/update
        clickTitleRight(detail);
        clickInDialog(R.id.tv_edit_answer);
        waitForStart(detail);
        // The edit flow opens a new editor from the intent the detail screen started, with the
        // title changed and the box prefilled.
        ActivityController<AddAnswerActivity> edit = Robolectric.buildActivity(AddAnswerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        assertEquals(edit.get().getString(R.string.edit_answer), title(edit.get()));
        assertEquals("写完的回答", box(edit).getText().toString());
        box(edit).setText("改过的回答");
        clickTitleRight(edit.get());
        // The editor finishes only after the update request returns, so this is polled rather than
        // checked once.
        waitFor(() -> edit.get().isFinishing());
        edit.pause().stop().destroy();
        // The answer id comes from the detail screen's own intent, and the server is asked
        // directly so the check covers the stored content and not just the screen.
        long answerId = detail.getIntent().getLongExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, 0);
        assertEquals("改过的回答", call(me.auth, "answer", "answer_id", String.valueOf(answerId))
                .getAsJsonObject("answer").get("answer_content").getAsString());
    }

    @Test
    public void refusedAnswerStaysInTheEditorAndBlankBackDropsTheDraft() throws Exception {
        signIn(ZHANG_SAN);
        String li = signInElsewhere(LI_SI);
        long qid = ask(li, "马上就删的问题？", "", "2");
        ActivityController<AddAnswerActivity> editor = Robolectric.buildActivity(AddAnswerActivity.class, editorOf(qid)).setup();
        // The question is deleted on the server after the editor has opened, so the submit below
        // must fail.
        post("question/del", "auth", li, "qid", String.valueOf(qid));
        box(editor).setText("来不及的回答");
        clickTitleRight(editor.get());
        waitForLoading();
        // The server's error message is shown word for word as the toast, and the editor stays
        // open.
        assertEquals("问题不存在", toast());
        assertFalse(editor.get().isFinishing());
        // After a refusal the draft is still tied to the same question id.
        assertEquals(qid, AnswerDraftsUtil.getAnswerQuestionId());

        // A box holding only spaces counts as blank, so back drops the draft instead of saving it
        // with the toast seen in the other test.
        box(editor).setText("   ");
        editor.get().onBackPressed();
        assertFalse(AnswerDraftsUtil.isHaveAnswer());
        editor.pause().stop().destroy();
    }
}
