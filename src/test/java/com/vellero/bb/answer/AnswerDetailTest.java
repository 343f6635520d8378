/*
 * Tests the answer detail screen for an answer by another member and for an answer of one's own.
 * The detail helper opens the screen by answer id and waits for both content and loading to
 * finish. After that, voting, adoption, menu actions and navigation are done through the screen
 * and its dialogs. Expected values such as content, agree count and share URL come from the
 * server's own answer record, so the screen is compared with what the server holds. Each action
 * that sends a request waits for loading to finish before its toast or counts are read.
 */
package com.vellero.bb.answer;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.google.gson.JsonObject;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest {

    /**
     * Builds the screen with the answer id as an extra, then waits for the text and for loading to
     * end, so callers always see a settled screen.
     */
    private static AnswerDetailActivity detail(long answerId) throws Exception {
        AnswerDetailActivity detail = open(AnswerDetailActivity.class, AnswerDetailActivity.EXTRA_ANSWER_ID, answerId);
        waitFor(() -> text(detail, R.id.tv_answer_detail_answer).length() > 0);
        waitForLoading();
        return detail;
    }

    /** Opens the vote dialog and says whether approval and opposition show as chosen. */
    private static String voteShown(AnswerDetailActivity detail) {
        click(detail, R.id.iv_answer_detail_vote);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((Checkable) dialog.findViewById(R.id.ctv_vote_applaud)).isChecked() + " "
                + ((Checkable) dialog.findViewById(R.id.ctv_vote_oppose)).isChecked();
    }

    private static void clickInDialogAndWait(int id) throws Exception {
        clickInDialog(id);
        waitForLoading();
    }

    /** q4 of the seed: 张三's reward question with 李四's answer 3; the only test that adopts there. */
    @Test
    public void askerSeesVotesAndAdoptsAnotherMembersAnswerOnce() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // The answer is fetched from the server first, and its agree count is the baseline the
        // vote steps are checked against.
        JsonObject answer = call(me.auth, "answer", "answer_id", "3").getAsJsonObject("answer");
        int agree = answer.get("agree_count").getAsInt();
        AnswerDetailActivity detail = detail(3);
        assertEquals(answer.get("answer_content").getAsString(), text(detail, R.id.tv_answer_detail_answer));
        assertEquals("李四", text(detail, R.id.tv_answer_detail_name));
        // The member's comma-separated fields are shown with spaces, so "a,b" appears as "a b".
        assertEquals(answer.getAsJsonObject("user").get("field").getAsString().replace(',', ' '),
                text(detail, R.id.tv_answer_detail_domain));
        assertEquals(String.valueOf(agree), text(detail, R.id.tv_answer_detail_agree));
        assertEquals(answer.getAsJsonObject("question").get("question_content").getAsString(), title(detail));

        // approval, the same again clears it; opposition likewise
        assertEquals("false false", voteShown(detail));
        clickInDialogAndWait(R.id.ctv_vote_applaud);
        assertEquals(String.valueOf(agree + 1), text(detail, R.id.tv_answer_detail_agree));
        assertEquals("true false", voteShown(detail));
        clickInDialogAndWait(R.id.ctv_vote_applaud);
        assertEquals(String.valueOf(agree), text(detail, R.id.tv_answer_detail_agree));
        // Called only to reopen the dialog; its result is not checked here.
        voteShown(detail);
        clickInDialogAndWait(R.id.ctv_vote_oppose);
        assertEquals("false true", voteShown(detail));
        clickInDialogAndWait(R.id.ctv_vote_oppose);
        assertEquals("false false", voteShown(detail));
        ShadowDialog.getLatestDialog().dismiss();

        // adoption: once; the second is refused by the server
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_answer_detail_reward).getVisibility());
        click(detail, R.id.iv_answer_detail_reward);
        // Adoption asks for confirmation in a dialog, and the positive button sends the request.
        clickInDialogAndWait(R.id.btn_dialog_positive);
        assertEquals(detail.getString(R.string.adopt_sucess_answer), toast());
        click(detail, R.id.iv_answer_detail_reward);
        clickInDialogAndWait(R.id.btn_dialog_positive);
        // The second adoption reaches the server, and its refusal message is shown unchanged as a
        // toast.
        assertEquals("问题已采纳过回答", toast());
        AnswerDetailActivity reloaded = detail(3);
        // INVISIBLE hides the reward area but keeps its space in the layout.
        assertEquals(View.INVISIBLE, reloaded.findViewById(R.id.ll_answe_detail_reward).getVisibility());
        // in the question's answers, a row that showed the adopted answer's reward shows none for another
        answer(register("other").auth, 4, "另一个回答");
        ListView rows = (ListView) openQuestion(4).findViewById(R.id.lv_question_detail_answer);
        waitFor(() -> rows.getAdapter().getCount() > 2);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_item_question_detail_reward).getVisibility());
        // Passing the first row back as convertView checks that a reused row resets the reward
        // icon to GONE for an answer that was not adopted.
        row = rows.getAdapter().getView(2, row, rows);
        assertEquals(View.GONE, row.findViewById(R.id.iv_item_question_detail_reward).getVisibility());

        // menu: no edit for another's answer; share by SMS and QQ
        clickTitleRight(detail);
        // The menu hides editing when the answer belongs to someone else.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_answerdetail_menu_edit).getVisibility());
        clickInDialog(R.id.tv_share_sms);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS text ends with the answer's share URL as the server gives it.
        assertTrue(sms.getStringExtra("sms_body").endsWith(answer.get("share_url").getAsString()));
        // External storage has to be mounted for the QQ share step; the test then expects the
        // failure toast.
        mountExternalStorage();
        clickTitleRight(detail);
        clickInDialog(R.id.tv_share_qqhy);
        waitForToast(detail.getString(R.string.qq_failure_tip));

        click(detail, R.id.ll_answer_detail_user);
        // Tapping the author area opens that member's homepage, with the uid passed as an extra.
        assertEquals(2, next(detail, HomepageActivity.class).getIntent().getLongExtra(HomepageActivity.EXTRA_UID, 0));
        ((BGATitlebar) detail.findViewById(R.id.titlebar)).getTitleCtv().performClick();
        // Tapping the title bar's title opens the answer's question and finishes the detail
        // screen.
        assertEquals(4, next(detail, QuestionDetailActivity.class).getIntent()
                .getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ownAnswerRefusesVotesAndIsDeletedFromItsMenu() throws Exception {
        // The signed-in member both answers and views, so this case covers the checks for one's
        // own answer.
        Member me = signIn(ZHANG_SAN);
        long qid = ask(signInElsewhere(LI_SI), "自己的回答能投票吗？", "", "6");
        long answerId = answer(me.auth, qid, "自己的回答");
        AnswerDetailActivity detail = detail(answerId);
        click(detail, R.id.iv_answer_detail_vote);
        // Voting on one's own answer is refused on the device with a toast, and no vote dialog is
        // checked.
        assertEquals(detail.getString(R.string.invalid_vote_to_self), toast());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_answe_detail_reward).getVisibility());

        clickTitleRight(detail);
        // For one's own answer the menu shows the edit entry.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_answerdetail_menu_edit).getVisibility());
        clickInDialog(R.id.tv_delete_answer);
        clickInDialogAndWait(R.id.btn_dialog_positive);
        assertEquals(detail.getString(R.string.toast_delete_answer_success), toast());
        assertTrue(detail.isFinishing());
        // After deletion, the server returns a nonzero error code when the answer is asked for.
        assertNotEquals(0, post("answer", "auth", me.auth, "answer_id", String.valueOf(answerId)).get("error").getAsInt());
    }
}
