/*
 * Drives the question detail screen against the backend, in one ordered scenario. It asks a
 * question, answers it once as the signed-in user and 20 times as newly registered users, then
 * checks the header fields, answer paging, swipe-to-delete on rows, the share items and the
 * asker's menu. Later steps rely on state left by earlier ones, so the order matters. For example,
 * the question delete finishes the screen, so the share and menu checks must come before it. The
 * helper loaded waits for content, menu opens the title-bar dialog, and confirm runs a confirmed
 * menu action through to the finished screen and its toast.
 */
package com.vellero.bb.question;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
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
import static com.vellero.bb.question.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * Robolectric runs the activities, dialogs and toasts on the JVM, so the test can read views and
 * started intents directly.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

    @Test
    public void detailPagesSharesAndTheAskersMenu() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // The nanoTime suffix makes the title unique for each run, so assertions and row lookups
        // don't match questions left by earlier runs on the same backend.
        String title = "detail" + System.nanoTime();
        // Three field ids are given; the labels checked below are the server's titles for the
        // first and third of them.
        long qid = ask(me.auth, title, "详细描述", "1,2,3");
        answer(me.auth, qid, "my own answer");
        // The asker's answer plus these 20 make 21 answers, which is what the header count "21个回答"
        // expects.
        for (int i = 0; i < 20; i++) {
            answer(register("qa" + i).auth, qid, "another answer");
        }
        // The field titles come from the server, so the label assertions don't hard-code the
        // backend's field names.
        JsonArray fields = call(me.auth, "question", "qid", String.valueOf(qid)).getAsJsonObject("question").getAsJsonArray("field");

        // title, description, the field labels, the answer count and page 1 of the answers
        QuestionDetailActivity detail = loaded(qid);
        ListView answers = (ListView) detail.findViewById(R.id.lv_question_detail_answer);
        assertEquals(title, text(detail, R.id.tv_question_detail_title));
        assertEquals("详细描述", text(detail, R.id.tv_question_detail_desc));
        assertEquals(fields.get(0).getAsJsonObject().get("title").getAsString(), text(detail, R.id.tv_question_detail_domain1));
        assertEquals(fields.get(2).getAsJsonObject().get("title").getAsString(), text(detail, R.id.tv_question_detail_domain3));
        assertEquals("21个回答", title(detail));
        // ListView.getAdapter also counts any header and footer views. With 21 answers, it reports
        // 21 after page 1 and 22 only after page 2 loads, so page 1 alone does not hold every
        // answer.
        assertEquals(21, answers.getAdapter().getCount());

        // page 2, then no more
        BGARefreshLayout refresh = (BGARefreshLayout) detail.findViewById(R.id.refresh_question_detail_answer);
        refresh.beginLoadingMore();
        // Page 2 has to arrive before the next load-more, or that load could overlap it instead of
        // finding nothing.
        waitFor(() -> answers.getAdapter().getCount() == 22);
        loadMore(refresh);
        // With every answer loaded, the next load-more only toasts no_more_data.
        assertEquals(detail.getString(R.string.no_more_data), toast());

        // only one's own answer swipes open to show delete, which removes it
        answers.setSelection(0);
        waitFor(() -> row(answers, "my own answer") != null);
        View others = row(answers, "another answer");
        swipeOpen(others);
        // The other user's row still slides, but its delete view stays INVISIBLE, so it can't be
        // tapped.
        assertEquals(View.INVISIBLE, others.findViewById(R.id.tv_item_swipe_delete).getVisibility());
        View mine = row(answers, "my own answer");
        swipeOpen(mine);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_item_swipe_delete).getVisibility());
        click(mine, R.id.tv_item_swipe_delete);
        // Deleting asks for confirmation first, and only the positive button sends the delete.
        clickInDialog(R.id.btn_dialog_positive);
        waitForToast(detail.getString(R.string.toast_delete_answer_success));
        // The count drops from 22 to 21 once the deleted answer leaves the list.
        assertEquals(21, answers.getAdapter().getCount());
        assertNull(row(answers, "my own answer"));
        // answered again (voted up to the top), that answer is the one deleted
        long again = answer(me.auth, qid, "my second answer");
        // An approval vote from a second account lifts the new answer, so after a refresh it shows
        // within the first rows that row() can find.
        call(signInElsewhere(LI_SI), "answer/vote", "answer_id", String.valueOf(again), "action", "approval");
        refresh.beginRefreshing();
        waitFor(() -> row(answers, "my second answer") != null);
        View second = row(answers, "my second answer");
        swipeOpen(second);
        click(second, R.id.tv_item_swipe_delete);
        clickInDialog(R.id.btn_dialog_positive);
        waitForLoading();
        // A nonzero error when fetching the deleted answer shows the delete reached the server,
        // not just the list.
        assertNotEquals(0, post("answer", "auth", me.auth, "answer_id", String.valueOf(again)).get("error").getAsInt());
        assertNull(row(answers, "my second answer"));

        // shares: WeChat and QQ are not installed; SMS opens the composer with the text and link
        menu(detail, R.id.tv_share_wxhy);
        menu(detail, R.id.tv_share_pyq);
        // Neither WeChat item starts an activity.
        assertNull(Shadows.shadowOf(detail).peekNextStartedActivity());
        mountExternalStorage();
        // External storage is mounted before the QQ item, which then ends in the QQ failure tip.
        menu(detail, R.id.tv_share_qqhy);
        waitForToast(detail.getString(R.string.qq_failure_tip));
        menu(detail, R.id.tv_share_sms);
        Intent sms = Shadows.shadowOf(detail).getNextStartedActivity();
        // Action and data are joined into one string so a single assertion checks both:
        // ACTION_SENDTO with an smsto: URI that has no recipient.
        assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
        // The body is built from the title plus a share link made of the backend base URL and the
        // question id.
        assertEquals("我在问答看到：" + title + "，问题链接：" + get().baseUrl() + "/share/question/" + qid,
                sms.getStringExtra("sms_body"));

        // the asker's menu: delete
        assertEquals(View.VISIBLE, menu(detail, 0).findViewById(R.id.ll_questiondetail_menu_edit).getVisibility());
        // Comes last for this screen, because confirm waits for the activity to finish.
        confirm(detail, R.id.tv_delete_question, R.string.toast_delete_question_success);

        // a question without answers shows the hint footer; the asker closes it
        QuestionDetailActivity empty = loaded(ask(me.auth, title + " empty", "", "4"));
        // With no answers, the list carries exactly one footer, the hint.
        assertEquals(1, ((ListView) empty.findViewById(R.id.lv_question_detail_answer)).getFooterViewsCount());
        assertEquals("0个回答", title(empty));
        confirm(empty, R.id.tv_close_question, R.string.toast_close_question_success);

        // someone else's question: no edit, delete or close
        QuestionDetailActivity othersQuestion = loaded(ask(signInElsewhere(LI_SI), title + " lisi", "", "4"));
        // LI_SI's question is viewed while ZHANG_SAN stays signed in, so the edit row of the menu
        // is GONE, not just hidden.
        assertEquals(View.GONE, menu(othersQuestion, 0).findViewById(R.id.ll_questiondetail_menu_edit).getVisibility());
    }

    /** The question's screen once its title and first rows are shown. */
    private static QuestionDetailActivity loaded(long qid) throws Exception {
        // openQuestion only starts the screen. The load finishes later, hence the wait below.
        QuestionDetailActivity detail = openQuestion(qid);
        ListView answers = (ListView) detail.findViewById(R.id.lv_question_detail_answer);
        // Waits for both the title and more than one list child, so callers can assert on rows
        // without racing the first page.
        waitFor(() -> !text(detail, R.id.tv_question_detail_title).isEmpty() && answers.getChildCount() > 1);
        return detail;
    }

    /** Opens the menu and taps the item, if any; returns the menu. */
    private static Dialog menu(QuestionDetailActivity detail, int item) {
        // The title bar's right button opens the menu dialog, read back as the latest dialog.
        clickTitleRight(detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An item of 0 just opens the menu, so a caller can inspect which of its rows are visible.
        if (item != 0) {
            click(dialog, item);
        }
        return dialog;
    }

    /** A menu item that asks to confirm; the screen closes with the toast. */
    private static void confirm(QuestionDetailActivity detail, int item, int toast) throws Exception {
        menu(detail, item);
        clickInDialog(R.id.btn_dialog_positive);
        // The toast is read only after the activity finishes, because the success toast comes with
        // the screen closing.
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(toast), toast());
    }
}
