package com.vellero.bb.question;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.DomainDetailActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

    @Test
    public void detailPagesSharesAndTheAskersMenu() throws Exception {
        Member me = Backend.signIn("13800000001", "123456");
        String title = "qa1detail" + System.nanoTime();
        long qid = Qa.ask(me.auth, title, "qa1 详细描述", "1,2,3");
        Qa.answer(me.auth, qid, "qa1 my own answer");
        for (String auth : Qa.register(20, me.auth)) {
            Qa.answer(auth, qid, "qa1 answer");
        }
        JsonArray fields = Backend.post("question", "auth", me.auth, "qid", String.valueOf(qid))
                .getAsJsonObject("data").getAsJsonObject("question").getAsJsonArray("field");

        // title, description, the field labels, the answer count and page 1 of the answers
        QuestionDetailActivity detail = open(qid);
        ListView answers = (ListView) detail.findViewById(R.id.lv_question_detail_answer);
        assertEquals(title, Qa.text(detail, R.id.tv_question_detail_title));
        assertEquals("qa1 详细描述", Qa.text(detail, R.id.tv_question_detail_desc));
        assertEquals(fields.get(0).getAsJsonObject().get("title").getAsString(), Qa.text(detail, R.id.tv_question_detail_domain1));
        assertEquals(fields.get(2).getAsJsonObject().get("title").getAsString(), Qa.text(detail, R.id.tv_question_detail_domain3));
        assertEquals("21个回答", Qa.text(detail, R.id.titlebar));
        assertEquals(21, answers.getAdapter().getCount());

        // a field label opens that field
        detail.findViewById(R.id.tv_question_detail_domain2).performClick();
        assertEquals(fields.get(1).getAsJsonObject().get("id").getAsLong(),
                Backend.next(detail, DomainDetailActivity.class).getIntent().getLongExtra(DomainDetailActivity.EXTRA_DOMAIN_ID, 0));

        // page 2, then no more
        BGARefreshLayout refresh = (BGARefreshLayout) detail.findViewById(R.id.refresh_question_detail_answer);
        refresh.beginLoadingMore();
        Backend.waitFor(() -> answers.getAdapter().getCount() == 22);
        Qa.idle(300);
        refresh.beginLoadingMore();
        assertEquals(detail.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // only one's own answer swipes open to show delete, which removes it
        answers.setSelection(0);
        Backend.waitFor(() -> Qa.row(answers, "qa1 my own answer") != null);
        View others = Qa.row(answers, "qa1 answer");
        swipe(others);
        assertEquals(View.INVISIBLE, others.findViewById(R.id.tv_item_swipe_delete).getVisibility());
        View mine = Qa.row(answers, "qa1 my own answer");
        swipe(mine);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_item_swipe_delete).getVisibility());
        mine.findViewById(R.id.tv_item_swipe_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Backend.waitFor(() -> detail.getString(R.string.toast_delete_answer_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, answers.getAdapter().getCount());
        assertNull(Qa.row(answers, "qa1 my own answer"));

        // shares: WeChat and QQ are not installed; SMS opens the composer with the text and link
        menu(detail, R.id.tv_share_wxhy);
        menu(detail, R.id.tv_share_pyq);
        assertNull(Shadows.shadowOf(detail).peekNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, for the QQ logo file
        menu(detail, R.id.tv_share_qqhy);
        Backend.waitFor(() -> detail.getString(R.string.qq_failure_tip).equals(ShadowToast.getTextOfLatestToast()));
        menu(detail, R.id.tv_share_sms);
        Intent sms = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
        assertEquals("我在问答看到：" + title + "，问题链接：" + Backend.get().baseUrl() + "/share/question/" + qid,
                sms.getStringExtra("sms_body"));

        // the asker's menu: delete
        assertEquals(View.VISIBLE, menu(detail, 0).findViewById(R.id.ll_questiondetail_menu_edit).getVisibility());
        confirm(detail, R.id.tv_delete_question, R.string.toast_delete_question_success);

        // a question without answers shows the hint footer; the asker closes it
        QuestionDetailActivity empty = open(Qa.ask(me.auth, title + " empty", "", "4"));
        assertEquals(1, ((ListView) empty.findViewById(R.id.lv_question_detail_answer)).getFooterViewsCount());
        assertEquals("0个回答", Qa.text(empty, R.id.titlebar));
        confirm(empty, R.id.tv_close_question, R.string.toast_close_question_success);

        // someone else's question: no edit, delete or close
        QuestionDetailActivity others2 = open(Qa.ask(Qa.auth("13800000002"), title + " lisi", "", "4"));
        assertEquals(View.GONE, menu(others2, 0).findViewById(R.id.ll_questiondetail_menu_edit).getVisibility());
    }

    private static QuestionDetailActivity open(long qid) throws Exception {
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, qid)).setup().get();
        ListView answers = (ListView) detail.findViewById(R.id.lv_question_detail_answer);
        Backend.waitFor(() -> !Qa.text(detail, R.id.tv_question_detail_title).isEmpty() && answers.getChildCount() > 1);
        return detail;
    }

    /** Opens the menu and taps the item, if any; returns the menu. */
    private static Dialog menu(QuestionDetailActivity detail, int item) {
        Qa.titleRight(detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (item != 0) {
            dialog.findViewById(item).performClick();
        }
        return dialog;
    }

    /** A menu item that asks to confirm; the screen closes with the toast. */
    private static void confirm(QuestionDetailActivity detail, int item, int toast) throws Exception {
        menu(detail, item);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Backend.waitFor(detail::isFinishing);
        assertEquals(detail.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Drags a row to the left and lets it settle. */
    private static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, row.getWidth() * (1 - Math.min(i, 5) / 6f) - 5, y, 0));
        }
        Qa.idle(300);
    }
}
