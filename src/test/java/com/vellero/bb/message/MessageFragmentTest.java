package com.vellero.bb.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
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

import java.util.Objects;

import cn.bingoogolapple.badgeview.BGABadgeable;

import static android.os.Looper.getMainLooper;
import static com.vellero.bb.Backend.*;
import static com.vellero.bb.message.Polling.nextPoll;
import static com.vellero.bb.message.Polling.pollPeriod;
import static com.vellero.bb.message.Polling.row;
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
        // Only the letters test opens a detail screen.
        if (mDetail != null) {
            mDetail.pause().stop().destroy();
        }
        mController.pause().stop().destroy();
    }

    /** Starts MainActivity as the signed-in member and shows its message tab. */
    private void openMessageTab() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        click(mMain, R.id.rb_main_message);
        // Lets the tab switch's fragment transaction finish before the fragments are searched.
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                mFragment = (MessageFragment) fragment;
            }
        }
    }

    private boolean empty(int emptyViewId) {
        // The empty view's first child is visible only while its list shows nothing.
        return ((ViewGroup) mMain.findViewById(emptyViewId)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** The badge of the view with that id: its text, "" for a dot, null when hidden. */
    private static String badge(View parent, int id) {
        BGABadgeable badgeable = (BGABadgeable) parent.findViewById(id);
        // A badge with no text is a dot, given here as "".
        return badgeable.isShowBadge() ? Objects.toString(badgeable.getBadgeViewHelper().getBadgeText(), "") : null;
    }

    /** Polled while shown, badge and dot, tap reads and opens the answer, swipe deletes. */
    @Test
    public void notificationsArePolledReadAndDeleted() throws Exception {
        Member ann = register("Ann");
        Member bob = register("Bob");
        long answerId = answer(ann.auth, ask(bob.auth, "Which tea?", "", "1"), "Green tea");
        ann = signIn(ann.cellphone);
        openMessageTab();
        RecyclerView rv = (RecyclerView) mMain.findViewById(R.id.rv_message_notification);

        // shown: asked at once, then again 2.5 s after each answer (both lists answered, so that
        // no poll is still out when the period runs)
        waitFor(() -> empty(R.id.ev_message_notification) && empty(R.id.ev_message_letter));
        // Both lists answered just now, so more than 2000 ms left of the 2500 ms period means it
        // was scheduled after those answers, not before.
        long next = nextPoll(mFragment);
        assertTrue(String.valueOf(next), next > 2000 && next <= MessageFragment.POLLING_TIME);
        assertEquals(0, rv.getAdapter().getItemCount());
        // Bob's approval gives Ann one notification.
        call(bob.auth, "answer/vote", "answer_id", String.valueOf(answerId), "action", "approval");
        pollPeriod();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // The tab badge counts unread notifications; the row itself shows only a dot.
        assertEquals("1", badge(mMain.getWindow().getDecorView(), R.id.brb_message_notification));
        View item = row(rv, 0);
        assertEquals("", badge(item, R.id.brl_item_notification_root));
        assertEquals("Bob 赞同了你的回答", text(item, R.id.tv_item_notification_action));
        assertEquals("Which tea?", text(item, R.id.tv_item_notification_question));
        assertEquals("Green tea", text(item, R.id.tv_item_notification_answer));

        // a tap marks it read on the server, then opens the answer
        click(item, R.id.brl_item_notification_root);
        // The answer opens only after the server confirms the read, so the start is awaited.
        waitForStart(mMain);
        assertEquals(answerId, started(mMain, AnswerDetailActivity.class).getLongExtra(AnswerDetailActivity.EXTRA_ANSWER_ID, 0));
        // The next poll brings the notification back as read, which clears both badges.
        pollPeriod();
        waitFor(() -> badge(mMain.getWindow().getDecorView(), R.id.brb_message_notification) == null);
        assertNull(badge(row(rv, 0), R.id.brl_item_notification_root));

        // hidden (another main tab, or the activity stopped): no further poll; shown again: polls
        waitFor(() -> nextPoll(mFragment) > 0);
        click(mMain, R.id.rb_main_home);
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, nextPoll(mFragment));
        click(mMain, R.id.rb_main_message);
        waitFor(() -> nextPoll(mFragment) > 0);
        // Stopping the activity alone drops the scheduled poll.
        mController.pause().stop();
        assertEquals(-1, nextPoll(mFragment));
        mController.start().resume();
        waitFor(() -> nextPoll(mFragment) > 0);

        // a swipe shows delete; delete removes it on the server and in the list
        View swipe = row(rv, 0);
        View delete = swipe.findViewById(R.id.tv_item_swipe_delete_notionfication);
        // Hidden as INVISIBLE, not GONE, until the row is swiped.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        swipeOpen(swipe);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // Checked on the server too, not only in the list.
        assertEquals(0, call(ann.auth, "notify").getAsJsonObject("notify").getAsJsonArray("list").size());
    }

    /** Conversations with name, last message, unread badges and total; tap opens; swipe deletes. */
    @Test
    public void lettersListOpensAndDeletesConversations() throws Exception {
        Member cat = register("Cat");
        Member dan = register("Dan");
        Member eve = register("Eve");
        call(dan.auth, "pm/save", "uid", String.valueOf(cat.uid), "message", "hi Cat");
        call(dan.auth, "pm/save", "uid", String.valueOf(cat.uid), "message", "are you there?");
        call(eve.auth, "pm/save", "uid", String.valueOf(cat.uid), "message", "lunch?");
        cat = signIn(cat.cellphone);
        openMessageTab();
        click(mMain, R.id.brb_message_letter);
        RecyclerView rv = (RecyclerView) mMain.findViewById(R.id.rv_message_letter);
        View decor = mMain.getWindow().getDecorView();
        // Two conversations, three unread: 2 from Dan and 1 from Eve.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("3", badge(decor, R.id.brb_message_letter));
        // Eve wrote last, so her conversation comes first.
        View first = row(rv, 0);
        assertEquals("Eve lunch? 1", text(first, R.id.tv_item_letter_compellation) + " "
                + text(first, R.id.tv_item_letter_msg) + " " + badge(first, R.id.brl_item_letter_root));
        View second = row(rv, 1);
        assertEquals("Dan are you there? 2", text(second, R.id.tv_item_letter_compellation) + " "
                + text(second, R.id.tv_item_letter_msg) + " " + badge(second, R.id.brl_item_letter_root));

        // a tap opens the conversation; once read there, the next poll lowers the counts
        click(second, R.id.brl_item_letter_root);
        // Robolectric records the start without running it, so the detail screen is built from
        // that intent.
        Intent letter = shadowOf(mMain).getNextStartedActivity();
        assertEquals(dan.uid, letter.getLongExtra(LetterDetailActivity.EXTRA_UID, 0));
        mDetail = Robolectric.buildActivity(LetterDetailActivity.class, letter).setup();
        RecyclerView messages = (RecyclerView) mDetail.get().findViewById(R.id.rv_letter_detail_msg);
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        pollPeriod();
        // Dan's 2 messages were read in the detail screen, so the total drops from 3 to 1.
        waitFor(() -> "1".equals(badge(decor, R.id.brb_message_letter)));
        assertNull(badge(row(rv, 1), R.id.brl_item_letter_root));

        // swipe delete: gone from the list and from the server
        View swipe = row(rv, 0);
        swipeOpen(swipe);
        // Letter rows use their own delete id, which differs from the notification row's.
        View delete = swipe.findViewById(R.id.tv_item_swipe_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Dan", text(row(rv, 0), R.id.tv_item_letter_compellation));
        JsonArray dialogs = call(cat.auth, "pm").getAsJsonObject("dialog").getAsJsonArray("list");
        assertEquals(1, dialogs.size());
        assertEquals(dan.uid, dialogs.get(0).getAsJsonObject().get("uid").getAsLong());
    }

    /** A notification the server no longer has: its message reaches the toast, nothing opens. */
    @Test
    public void tapOnWithdrawnNotificationShowsServerMessage() throws Exception {
        Member fay = register("Fay");
        Member gus = register("Gus");
        String answerId = String.valueOf(answer(fay.auth, ask(gus.auth, "Which bike?", "", "1"), "A light one"));
        call(gus.auth, "answer/vote", "answer_id", answerId, "action", "approval");
        signIn(fay.cellphone);
        openMessageTab();
        RecyclerView rv = (RecyclerView) mMain.findViewById(R.id.rv_message_notification);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // the same action again withdraws the approval and its notification
        call(gus.auth, "answer/vote", "answer_id", answerId, "action", "approval");
        click(row(rv, 0), R.id.brl_item_notification_root);
        waitForToast("通知不存在");
        // The server's error stops the tap before anything opens.
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    /** A login replaced elsewhere: the poll answers -2, the app goes to login and polling ends. */
    @Test
    public void replacedLoginEndsPollingAndOpensLogin() throws Exception {
        Member hal = signUpAndIn("Hal");
        openMessageTab();
        // both lists answered (empty pages shown), so both polls are due after one period
        waitFor(() -> empty(R.id.ev_message_notification) && empty(R.id.ev_message_letter));
        signInElsewhere(hal.cellphone);
        pollPeriod();
        // An array so the lambda can count across checks.
        int[] logins = {0};
        waitFor(() -> {
            // Drains every started intent on each check. Each of the two polls answers -2 and
            // opens login once, so two are expected.
            for (Intent next; (next = shadowOf(mMain).getNextStartedActivity()) != null; ) {
                assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                logins[0]++;
            }
            return logins[0] == 2;
        });
        assertTrue(mMain.isFinishing());
        // -2 also ends polling; nothing is scheduled any more.
        assertEquals(-1, nextPoll(mFragment));
    }
}
