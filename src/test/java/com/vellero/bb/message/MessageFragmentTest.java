package com.vellero.bb.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.ui.activity.LetterDetailActivity;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.fragment.MessageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

import cn.bingoogolapple.badgeview.BGABadgeable;

import static android.os.Looper.getMainLooper;
import static com.vellero.bb.message.Fixture.nextPoll;
import static com.vellero.bb.message.Fixture.pollPeriod;
import static com.vellero.bb.message.Fixture.row;
import static com.vellero.bb.message.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab of MainActivity: notifications (first tab) and letters (second tab). */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private MessageFragment mFragment;
    private ActivityController<LetterDetailActivity> mDetail;

    /** Ends the screens' polling, so that no poll of this test reaches the next one. */
    @After
    public void tearDown() {
        if (mDetail != null) {
            mDetail.pause().stop().destroy();
        }
        mController.pause().stop().destroy();
    }

    /** Starts MainActivity as the signed-in member and shows its message tab. */
    private void openMessageTab() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        mMain.findViewById(R.id.rb_main_message).performClick();
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                mFragment = (MessageFragment) fragment;
            }
        }
    }

    private boolean empty(int emptyViewId) {
        return ((ViewGroup) mMain.findViewById(emptyViewId)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** The badge of the view with that id: its text, "" for a dot, null when hidden. */
    private static String badge(View parent, int id) {
        BGABadgeable badgeable = (BGABadgeable) parent.findViewById(id);
        return badgeable.isShowBadge() ? Objects.toString(badgeable.getBadgeViewHelper().getBadgeText(), "") : null;
    }

    /** Job 1: polled while shown, badge and dot, tap reads and opens the answer, swipe deletes. */
    @Test
    public void notificationsArePolledReadAndDeleted() throws Exception {
        Fixture[] m = Fixture.register("Ann", "Bob");
        Fixture ann = m[0];
        Fixture bob = m[1];
        String answerId = ann.answerQuestionOf(bob, "Which tea?", "Green tea");
        ann.signIn();
        openMessageTab();
        RecyclerView rv = (RecyclerView) mMain.findViewById(R.id.rv_message_notification);

        // shown: asked at once, then again 2.5 s after each answer
        Backend.waitFor(() -> nextPoll(mFragment) == 2500);
        assertEquals(0, rv.getAdapter().getItemCount());
        bob.post("answer/vote", "answer_id", answerId, "action", "approval");
        pollPeriod();
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("1", badge(mMain.getWindow().getDecorView(), R.id.brb_message_notification));
        View item = row(rv, 0);
        assertEquals("", badge(item, R.id.brl_item_notification_root));
        assertEquals("Bob 赞同了你的回答", text(item, R.id.tv_item_notification_action));
        assertEquals("Which tea?", text(item, R.id.tv_item_notification_question));
        assertEquals("Green tea", text(item, R.id.tv_item_notification_answer));

        // a tap marks it read on the server, then opens the answer
        item.findViewById(R.id.brl_item_notification_root).performClick();
        Backend.waitFor(() -> shadowOf(mMain).peekNextStartedActivity() != null);
        Intent answer = shadowOf(mMain).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(Long.parseLong(answerId), answer.getLongExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, 0));
        pollPeriod();
        Backend.waitFor(() -> badge(mMain.getWindow().getDecorView(), R.id.brb_message_notification) == null);
        assertNull(badge(row(rv, 0), R.id.brl_item_notification_root));

        // hidden (another main tab, or the activity stopped): no further poll; shown again: polls
        Backend.waitFor(() -> nextPoll(mFragment) > 0);
        mMain.findViewById(R.id.rb_main_home).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, nextPoll(mFragment));
        mMain.findViewById(R.id.rb_main_message).performClick();
        Backend.waitFor(() -> nextPoll(mFragment) > 0);
        mController.pause().stop();
        assertEquals(-1, nextPoll(mFragment));
        mController.start().resume();
        Backend.waitFor(() -> nextPoll(mFragment) > 0);

        // a swipe shows delete; delete removes it on the server and in the list
        View swipe = row(rv, 0);
        View delete = swipe.findViewById(R.id.tv_item_swipe_delete_notionfication);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        Fixture.swipeOpen(swipe);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(0, ann.post("notify").getAsJsonObject("notify").getAsJsonArray("list").size());
    }

    /** Job 2: conversations with name, last message, unread badges and total; tap opens; swipe deletes. */
    @Test
    public void lettersListOpensAndDeletesConversations() throws Exception {
        Fixture[] m = Fixture.register("Cat", "Dan", "Eve");
        Fixture cat = m[0];
        Fixture dan = m[1];
        Fixture eve = m[2];
        dan.post("pm/save", "uid", String.valueOf(cat.uid), "message", "hi Cat");
        dan.post("pm/save", "uid", String.valueOf(cat.uid), "message", "are you there?");
        eve.post("pm/save", "uid", String.valueOf(cat.uid), "message", "lunch?");
        cat.signIn();
        openMessageTab();
        mMain.findViewById(R.id.brb_message_letter).performClick();
        RecyclerView rv = (RecyclerView) mMain.findViewById(R.id.rv_message_letter);
        View decor = mMain.getWindow().getDecorView();
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("3", badge(decor, R.id.brb_message_letter));
        View first = row(rv, 0);
        assertEquals("Eve lunch? 1", text(first, R.id.tv_item_letter_compellation) + " "
                + text(first, R.id.tv_item_letter_msg) + " " + badge(first, R.id.brl_item_letter_root));
        View second = row(rv, 1);
        assertEquals("Dan are you there? 2", text(second, R.id.tv_item_letter_compellation) + " "
                + text(second, R.id.tv_item_letter_msg) + " " + badge(second, R.id.brl_item_letter_root));

        // a tap opens the conversation; once read there, the next poll lowers the counts
        second.findViewById(R.id.brl_item_letter_root).performClick();
        Intent letter = shadowOf(mMain).getNextStartedActivity();
        assertEquals(dan.uid, letter.getLongExtra(LetterDetailActivity.EXTRA_UID, 0));
        mDetail = Robolectric.buildActivity(LetterDetailActivity.class, letter).setup();
        RecyclerView messages = (RecyclerView) mDetail.get().findViewById(R.id.rv_letter_detail_msg);
        Backend.waitFor(() -> messages.getAdapter().getItemCount() == 2);
        pollPeriod();
        Backend.waitFor(() -> "1".equals(badge(decor, R.id.brb_message_letter)));
        assertNull(badge(row(rv, 1), R.id.brl_item_letter_root));

        // swipe delete: gone from the list and from the server
        View swipe = row(rv, 0);
        Fixture.swipeOpen(swipe);
        View delete = swipe.findViewById(R.id.tv_item_swipe_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Dan", text(row(rv, 0), R.id.tv_item_letter_compellation));
        JsonArray dialogs = cat.post("pm").getAsJsonObject("dialog").getAsJsonArray("list");
        assertEquals(1, dialogs.size());
        assertEquals(dan.uid, dialogs.get(0).getAsJsonObject().get("uid").getAsLong());
    }

    /** A notification the server no longer has: its message reaches the toast, nothing opens. */
    @Test
    public void tapOnWithdrawnNotificationShowsServerMessage() throws Exception {
        Fixture[] m = Fixture.register("Fay", "Gus");
        String answerId = m[0].answerQuestionOf(m[1], "Which bike?", "A light one");
        m[1].post("answer/vote", "answer_id", answerId, "action", "approval");
        m[0].signIn();
        openMessageTab();
        RecyclerView rv = (RecyclerView) mMain.findViewById(R.id.rv_message_notification);
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // the same action again withdraws the approval and its notification
        m[1].post("answer/vote", "answer_id", answerId, "action", "approval");
        row(rv, 0).findViewById(R.id.brl_item_notification_root).performClick();
        Backend.waitFor(() -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    /** A login replaced elsewhere: the poll answers -2, the app goes to login and polling ends. */
    @Test
    public void replacedLoginEndsPollingAndOpensLogin() throws Exception {
        Fixture hal = Fixture.register("Hal")[0];
        hal.signIn();
        openMessageTab();
        // both lists answered (empty pages shown), so both polls are due after one period
        Backend.waitFor(() -> empty(R.id.ev_message_notification) && empty(R.id.ev_message_letter));
        Fixture.ok(Backend.post("sign/in", "cellphone", hal.phone, "password", Fixture.PWD));
        pollPeriod();
        int[] logins = {0};
        Backend.waitFor(() -> {
            for (Intent next; (next = shadowOf(mMain).getNextStartedActivity()) != null; ) {
                assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                logins[0]++;
            }
            return logins[0] == 2;
        });
        assertTrue(mMain.isFinishing());
        assertEquals(-1, nextPoll(mFragment));
    }
}
