package com.vellero.bb.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.LetterDetailActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.homepage.HisAnswerActivity;
import com.vellero.bb.ui.activity.homepage.HisQuestionActivity;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.util.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.mine.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
    /** owner asked 21 questions, answered visitor's one, agreed with visitor's answer to his first. */
    private static Member sOwner;
    private static long sLastQid;
    private static long sVisitorAnswerId;

    private static synchronized void arrange() throws Exception {
        if (sOwner == null) {
            sOwner = register("pageowner");
            Member visitor = register("visitor");
            long first = ask(sOwner, "owner question 1");
            for (int i = 2; i <= 21; i++) {
                sLastQid = ask(sOwner, "owner question " + i);
            }
            long visitorQid = ask(visitor, "visitor question");
            sVisitorAnswerId = call(visitor, "answer/add", "qid", "" + first, "content", "visitor answer").get("answer_id").getAsLong();
            call(sOwner, "answer/add", "qid", "" + visitorQid, "content", "owner answer");
            call(sOwner, "answer/vote", "answer_id", "" + sVisitorAnswerId, "action", "approval");
        }
    }

    private static <T extends Activity> T open(Class<T> type, Member viewer, Member user) {
        AuthUtil.updateMember(viewer);
        Intent intent = new Intent().putExtra("EXTRA_UID", user.uid).putExtra("EXTRA_USERNAME", user.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** As a scroll to the end does; the layout takes a new one 300 ms after the last ended. */
    private static void loadMore(Activity activity, int refreshId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((BGARefreshLayout) view(activity, refreshId)).beginLoadingMore();
    }

    @Test
    public void homepageShowsUserActionsPagesOpensItemsAndLetterNeedsCompleteProfile() throws Exception {
        arrange();
        Member visitor = register("visitor2");
        HomepageActivity page = open(HomepageActivity.class, visitor, sOwner);
        Backend.waitFor(() -> title(page).equals("pageowner"));
        assertEquals("(21)", text(page, R.id.tv_homepage_hisQuestion));
        assertEquals("获得0个赞同", text(page, R.id.tv_homepage_agree));
        assertEquals(View.VISIBLE, view(page, R.id.tv_homepage_letter).getVisibility());

        // rows below the header: agreed, answered, then the questions asked
        ListView list = (ListView) view(page, R.id.lv_homepage_dynamic);
        assertEquals(1 + 20, list.getAdapter().getCount());
        View agreed = list.getAdapter().getView(1, null, list);
        assertEquals("pageowner 赞同了回答", text(agreed, R.id.tv_item_dynamic_action));
        click(agreed, R.id.ll_item_dynamic_answer);
        assertEquals(sVisitorAnswerId, started(page, AnswerDetailActivity.class).getLongExtra("EXTRA_ANSWER_ID", 0));
        assertEquals("pageowner 回答了问题", text(list.getAdapter().getView(2, null, list), R.id.tv_item_dynamic_action));
        View asked = list.getAdapter().getView(3, null, list);
        click(asked, R.id.ll_item_dynamic_question);
        assertEquals(sLastQid, started(page, QuestionDetailActivity.class).getLongExtra("EXTRA_QUESTION_ID", 0));

        loadMore(page, R.id.refresh_homepage);
        Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 23);
        loadMore(page, R.id.refresh_homepage);
        assertEquals(page.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // the visitor has only a name: the server says what to fill before a letter
        click(page, R.id.tv_homepage_letter);
        assertEquals("请先完善个人资料（职位、公司）后再发私信", ShadowToast.getTextOfLatestToast());
        call(visitor, "account/profilesave", "position", "PM", "company", "Acme");
        ((BGARefreshLayout) view(page, R.id.refresh_homepage)).beginRefreshing();
        Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 20);
        click(page, R.id.tv_homepage_letter);
        assertEquals(sOwner.uid, started(page, LetterDetailActivity.class).getLongExtra("EXTRA_UID", 0));

        click(page, R.id.ll_homepage_hisAnswer);
        assertEquals("pageowner", started(page, HisAnswerActivity.class).getStringExtra("EXTRA_USERNAME"));
        click(page, R.id.ll_homepage_hisQuestion);
        assertEquals(sOwner.uid, started(page, HisQuestionActivity.class).getLongExtra("EXTRA_UID", 0));

        HomepageActivity own = open(HomepageActivity.class, sOwner, sOwner);
        Backend.waitFor(() -> title(own).equals("pageowner"));
        assertEquals(View.INVISIBLE, view(own, R.id.tv_homepage_letter).getVisibility());
    }

    @Test
    public void hisListsPageShowEmptyAndSayMineOnOwnLists() throws Exception {
        arrange();
        HisQuestionActivity questions = open(HisQuestionActivity.class, register("viewer"), sOwner);
        RecyclerView rv = (RecyclerView) view(questions, R.id.rv_hisquestion_question);
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 20 && rv.getChildCount() > 0);
        assertNotEquals("我的提问", title(questions));
        rv.getChildAt(0).performClick();
        assertEquals(sLastQid, started(questions, QuestionDetailActivity.class).getLongExtra("EXTRA_QUESTION_ID", 0));
        loadMore(questions, R.id.refresh_hisquestion);
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 21);
        loadMore(questions, R.id.refresh_hisquestion);
        assertEquals(questions.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        HisAnswerActivity empty = open(HisAnswerActivity.class, sOwner, register("nobody"));
        Backend.waitFor(() -> view(empty, R.id.tv_empty_msg).isShown());
        assertEquals("还没有回答", text(empty, R.id.tv_empty_msg));

        HisAnswerActivity answers = open(HisAnswerActivity.class, sOwner, sOwner);
        RecyclerView arv = (RecyclerView) view(answers, R.id.rv_hisanswer_answer);
        Backend.waitFor(() -> arv.getChildCount() == 1);
        assertEquals("我的回答", title(answers));
        assertEquals("pageowner 回答了问题", text(arv.getChildAt(0), R.id.tv_item_hisanswer_action));
        HisQuestionActivity mine = open(HisQuestionActivity.class, sOwner, sOwner);
        Backend.waitFor(() -> title(mine).equals("我的提问"));
    }

    @Test
    public void unknownUserShowsTheServerMessageAndEntriesWaitForData() throws Exception {
        Member ghost = new Member();
        ghost.uid = 99999999;
        HomepageActivity page = open(HomepageActivity.class, register("viewer"), ghost);
        Backend.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(page, R.id.tv_homepage_letter);
        click(page, R.id.ll_homepage_hisAnswer);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
