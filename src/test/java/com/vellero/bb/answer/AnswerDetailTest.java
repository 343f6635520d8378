package com.vellero.bb.answer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Checkable;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.google.gson.JsonObject;
import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static com.vellero.bb.answer.Qa.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest {

    private static AnswerDetailActivity detail(long answerId) throws Exception {
        AnswerDetailActivity detail = open(AnswerDetailActivity.class, AnswerDetailActivity.EXTRA_ANSWER_ID, answerId);
        Backend.waitFor(() -> text(detail, R.id.tv_answer_detail_answer).length() > 0);
        settle();
        return detail;
    }

    /** Opens the vote dialog and says whether approval and opposition show as chosen. */
    private static String voteShown(AnswerDetailActivity detail) {
        detail.findViewById(R.id.iv_answer_detail_vote).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((Checkable) dialog.findViewById(R.id.ctv_vote_applaud)).isChecked() + " "
                + ((Checkable) dialog.findViewById(R.id.ctv_vote_oppose)).isChecked();
    }

    private static void tapAndSettle(int id) throws Exception {
        tap(id);
        settle();
    }

    /** q4 of the seed: 张三's reward question with 李四's answer 3; the only test that adopts there. */
    @Test
    public void askerSeesVotesAndAdoptsAnotherMembersAnswerOnce() throws Exception {
        Member me = Backend.signIn(ZHANG, PWD);
        JsonObject answer = data(Backend.post("answer", "auth", me.auth, "answer_id", "3")).getAsJsonObject("answer");
        int agree = answer.get("agree_count").getAsInt();
        AnswerDetailActivity detail = detail(3);
        assertEquals(answer.get("answer_content").getAsString(), text(detail, R.id.tv_answer_detail_answer));
        assertEquals("李四", text(detail, R.id.tv_answer_detail_name));
        assertEquals(answer.getAsJsonObject("user").get("field").getAsString().replace(',', ' '),
                text(detail, R.id.tv_answer_detail_domain));
        assertEquals(String.valueOf(agree), text(detail, R.id.tv_answer_detail_agree));
        assertEquals(answer.getAsJsonObject("question").get("question_content").getAsString(), title(detail));

        // approval, the same again clears it; opposition likewise
        assertEquals("false false", voteShown(detail));
        tapAndSettle(R.id.ctv_vote_applaud);
        assertEquals(String.valueOf(agree + 1), text(detail, R.id.tv_answer_detail_agree));
        assertEquals("true false", voteShown(detail));
        tapAndSettle(R.id.ctv_vote_applaud);
        assertEquals(String.valueOf(agree), text(detail, R.id.tv_answer_detail_agree));
        voteShown(detail);
        tapAndSettle(R.id.ctv_vote_oppose);
        assertEquals("false true", voteShown(detail));
        tapAndSettle(R.id.ctv_vote_oppose);
        assertEquals("false false", voteShown(detail));
        ShadowDialog.getLatestDialog().dismiss();

        // adoption: once; the second is refused by the server
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_answer_detail_reward).getVisibility());
        detail.findViewById(R.id.iv_answer_detail_reward).performClick();
        tapAndSettle(R.id.btn_dialog_positive);
        assertEquals(str(R.string.adopt_sucess_answer), toast());
        detail.findViewById(R.id.iv_answer_detail_reward).performClick();
        tapAndSettle(R.id.btn_dialog_positive);
        assertEquals("问题已采纳过回答", toast());
        AnswerDetailActivity reloaded = detail(3);
        assertEquals(View.INVISIBLE, reloaded.findViewById(R.id.ll_answe_detail_reward).getVisibility());

        // menu: no edit for another's answer; share by SMS and QQ
        right(detail);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_answerdetail_menu_edit).getVisibility());
        tap(R.id.tv_share_sms);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith(answer.get("share_url").getAsString()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, for the QQ logo file
        right(detail);
        tap(R.id.tv_share_qqhy);
        Backend.waitFor(() -> str(R.string.qq_failure_tip).equals(toast()));

        detail.findViewById(R.id.ll_answer_detail_user).performClick();
        assertEquals(2, Backend.next(detail, HomepageActivity.class).getIntent().getLongExtra(HomepageActivity.EXTRA_UID, 0));
        ((BGATitlebar) detail.findViewById(R.id.titlebar)).getTitleCtv().performClick();
        assertEquals(4, Backend.next(detail, QuestionDetailActivity.class).getIntent()
                .getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ownAnswerRefusesVotesAndIsDeletedFromItsMenu() throws Exception {
        Member me = Backend.signIn(ZHANG, PWD);
        long qid = ask(auth(LI), "QA2 自己的回答能投票吗？", "6");
        String answerId = data(Backend.post("answer/add", "auth", me.auth, "qid", String.valueOf(qid), "content", "自己的回答"))
                .get("answer_id").getAsString();
        AnswerDetailActivity detail = detail(Long.parseLong(answerId));
        detail.findViewById(R.id.iv_answer_detail_vote).performClick();
        assertEquals(str(R.string.invalid_vote_to_self), toast());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_answe_detail_reward).getVisibility());

        right(detail);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_answerdetail_menu_edit).getVisibility());
        tap(R.id.tv_delete_answer);
        tapAndSettle(R.id.btn_dialog_positive);
        assertEquals(str(R.string.toast_delete_answer_success), toast());
        assertTrue(detail.isFinishing());
        assertNotEquals(0, Backend.post("answer", "auth", me.auth, "answer_id", answerId).get("error").getAsInt());
    }
}
