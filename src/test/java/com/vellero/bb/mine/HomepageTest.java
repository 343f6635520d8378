/*
 * Tests the user homepage and the his-questions and his-answers lists against the backend
 * replacement. arrange builds one shared set of data, and both tests that read it call it first.
 * openAs signs in a viewer and starts a screen for a given user, and the tests then wait for the
 * first page to load. After that they check texts and visibility, page through the lists with
 * loadMore, and click rows or entries, checking the ids that the started activities receive. The
 * counts show pages of 20 rows. For example, the owner has 23 actions (21 asked, 1 answered, 1
 * agreed), so the homepage first shows 20 of them and then 23 after one loadMore.
 */
package com.vellero.bb.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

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

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
    /** owner asked 21 questions, answered visitor's one, agreed with visitor's answer to his first. */
    private static Member sOwner;
    /**
     * Id of the owner's 21st and newest question, which the lists show first.
     */
    private static long sLastQid;
    /**
     * The visitor's answer to the owner's first question, which the owner approves.
     */
    private static long sVisitorAnswerId;

    /**
     * Being synchronized and guarded by the null check, the data is built at most once per test
     * run and reused by every test that calls this.
     */
    private static synchronized void arrange() throws Exception {
        if (sOwner == null) {
            sOwner = register("pageowner");
            Member visitor = register("visitor");
            long first = ask(sOwner.auth, "owner question 1", "", "1");
            // Starting at 2 adds 20 more questions to the first one; only the last id is kept.
            for (int i = 2; i <= 21; i++) {
                sLastQid = ask(sOwner.auth, "owner question " + i, "", "1");
            }
            long visitorQid = ask(visitor.auth, "visitor question", "", "1");
            sVisitorAnswerId = answer(visitor.auth, first, "visitor answer");
            answer(sOwner.auth, visitorQid, "owner answer");
            // This approval becomes the "agreed" row on the owner's homepage. The owner's own
            // answer gets no approval, which is why the page shows 0 agreements.
            call(sOwner.auth, "answer/vote", "answer_id", "" + sVisitorAnswerId, "action", "approval");
        }
    }

    /**
     * Sets viewer as the signed-in member before the screen starts. The uid and name go in under
     * literal extra keys.
     */
    private static <T extends Activity> T openAs(Class<T> type, Member viewer, Member user) {
        AuthUtil.updateMember(viewer);
        Intent intent = new Intent().putExtra("EXTRA_UID", user.uid).putExtra("EXTRA_USERNAME", user.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homepageShowsUserActionsPagesOpensItemsAndLetterNeedsCompleteProfile() throws Exception {
        arrange();
        Member visitor = register("visitor2");
        HomepageActivity page = openAs(HomepageActivity.class, visitor, sOwner);
        // The title changes to the user's name only once the page data has arrived.
        waitFor(() -> title(page).equals("pageowner"));
        assertEquals("(21)", text(page, R.id.tv_homepage_hisQuestion));
        assertEquals("获得0个赞同", text(page, R.id.tv_homepage_agree));
        assertEquals(View.VISIBLE, view(page, R.id.tv_homepage_letter).getVisibility());

        // rows below the header: agreed, answered, then the questions asked
        ListView list = (ListView) view(page, R.id.lv_homepage_dynamic);
        // One header row plus the first 20 of the owner's 23 actions.
        assertEquals(1 + 20, list.getAdapter().getCount());
        // Position 1 is the first row below the header, the newest action. Position 3 is the
        // newest question, sLastQid.
        View agreed = list.getAdapter().getView(1, null, list);
        assertEquals("pageowner 赞同了回答", text(agreed, R.id.tv_item_dynamic_action));
        click(agreed, R.id.ll_item_dynamic_answer);
        assertEquals(sVisitorAnswerId, started(page, AnswerDetailActivity.class).getLongExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, 0));
        assertEquals("pageowner 回答了问题", text(list.getAdapter().getView(2, null, list), R.id.tv_item_dynamic_action));
        View asked = list.getAdapter().getView(3, null, list);
        click(asked, R.id.ll_item_dynamic_question);
        assertEquals(sLastQid, started(page, QuestionDetailActivity.class).getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));

        BGARefreshLayout refresh = (BGARefreshLayout) view(page, R.id.refresh_homepage);
        loadMore(refresh);
        waitFor(() -> list.getAdapter().getCount() == 1 + 23);
        loadMore(refresh);
        // After all 23 actions are loaded, a further load finds nothing and shows the no-more-data
        // toast.
        assertEquals(page.getString(R.string.no_more_data), toast());

        // the visitor has only a name: the server says what to fill before a letter
        click(page, R.id.tv_homepage_letter);
        assertEquals("请先完善个人资料（职位、公司）后再发私信", toast());
        // Filling position and company satisfies the server's rule, so the next tap on the letter
        // entry starts a letter instead of a toast.
        call(visitor.auth, "account/profilesave", "position", "PM", "company", "Acme");
        refresh.beginRefreshing();
        // A pull-down refresh reloads from the first page, so the list goes back to 1 + 20 rows.
        waitFor(() -> list.getAdapter().getCount() == 1 + 20);
        click(page, R.id.tv_homepage_letter);
        assertEquals(sOwner.uid, started(page, LetterDetailActivity.class).getLongExtra(LetterDetailActivity.EXTRA_UID, 0));

        click(page, R.id.ll_homepage_hisAnswer);
        assertEquals("pageowner", started(page, HisAnswerActivity.class).getStringExtra(HisAnswerActivity.EXTRA_USERNAME));
        click(page, R.id.ll_homepage_hisQuestion);
        assertEquals(sOwner.uid, started(page, HisQuestionActivity.class).getLongExtra(HisQuestionActivity.EXTRA_UID, 0));

        HomepageActivity own = openAs(HomepageActivity.class, sOwner, sOwner);
        waitFor(() -> title(own).equals("pageowner"));
        // On the viewer's own homepage the letter entry is INVISIBLE.
        assertEquals(View.INVISIBLE, view(own, R.id.tv_homepage_letter).getVisibility());
    }

    @Test
    public void hisListsPageShowEmptyAndSayMineOnOwnLists() throws Exception {
        arrange();
        HisQuestionActivity questions = openAs(HisQuestionActivity.class, register("viewer"), sOwner);
        RecyclerView rv = (RecyclerView) view(questions, R.id.rv_hisquestion_question);
        // Also waiting for a laid-out child makes sure there is a row view to click.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && rv.getChildCount() > 0);
        assertNotEquals("我的提问", title(questions));
        rv.getChildAt(0).performClick();
        assertEquals(sLastQid, started(questions, QuestionDetailActivity.class).getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));
        BGARefreshLayout refresh = (BGARefreshLayout) view(questions, R.id.refresh_hisquestion);
        loadMore(refresh);
        // The second page holds only the 21st question.
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        loadMore(refresh);
        assertEquals(questions.getString(R.string.no_more_data), toast());

        // A freshly registered user has no answers, so the empty message is shown.
        HisAnswerActivity empty = openAs(HisAnswerActivity.class, sOwner, register("nobody"));
        waitFor(() -> view(empty, R.id.tv_empty_msg).isShown());
        assertEquals("还没有回答", text(empty, R.id.tv_empty_msg));

        HisAnswerActivity answers = openAs(HisAnswerActivity.class, sOwner, sOwner);
        RecyclerView arv = (RecyclerView) view(answers, R.id.rv_hisanswer_answer);
        // The owner answered exactly one question, so one row is expected.
        waitFor(() -> arv.getChildCount() == 1);
        assertEquals("我的回答", title(answers));
        assertEquals("pageowner 回答了问题", text(arv.getChildAt(0), R.id.tv_item_hisanswer_action));
        HisQuestionActivity mine = openAs(HisQuestionActivity.class, sOwner, sOwner);
        waitFor(() -> title(mine).equals("我的提问"));
    }

    @Test
    public void unknownUserShowsTheServerMessageAndEntriesWaitForData() throws Exception {
        Member ghost = new Member();
        ghost.uid = 99999999;
        // This uid was never registered, so the server answers with its "user does not exist"
        // message.
        HomepageActivity page = openAs(HomepageActivity.class, register("viewer"), ghost);
        waitForToast("用户不存在");
        click(page, R.id.tv_homepage_letter);
        click(page, R.id.ll_homepage_hisAnswer);
        // With no user data loaded, neither the letter entry nor the answers entry starts an
        // activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
