package com.vellero.bb.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.LetterDetailActivity;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.vellero.bb.Backend.*;
import static com.vellero.bb.message.Polling.pollPeriod;
import static com.vellero.bb.message.Polling.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LetterDetailActivity: one conversation, paged, polled and written in. */
@RunWith(RobolectricTestRunner.class)
public class LetterDetailTest {
    /**
     * Every screen opened by this test, so tearDown can end all of them.
     */
    private final List<ActivityController<LetterDetailActivity>> mOpened = new ArrayList<>();

    /** Ends the screens' polling, so that no poll of this test reaches the next one. */
    @After
    public void tearDown() {
        for (ActivityController<LetterDetailActivity> controller : mOpened) {
            controller.pause().stop().destroy();
        }
    }

    private LetterDetailActivity open(long uid, boolean fromHomepage) {
        Intent intent = new Intent().putExtra(LetterDetailActivity.EXTRA_UID, uid)
                .putExtra(LetterDetailActivity.EXTRA_IS_FROM_HOMEPAGE, fromHomepage);
        mOpened.add(Robolectric.buildActivity(LetterDetailActivity.class, intent).setup());
        // The activity of the controller just added.
        return mOpened.get(mOpened.size() - 1).get();
    }

    /** The text of a message row, and whether it is drawn on my side. */
    private static String side(View row) {
        boolean mine = row.findViewById(R.id.rl_item_letter_detail_me).getVisibility() == View.VISIBLE;
        // Exactly one side of a row is visible; this assertion fails if both or neither are.
        assertEquals(mine, row.findViewById(R.id.rl_item_letter_detail_other).getVisibility() != View.VISIBLE);
        int id = mine ? R.id.tv_item_letter_detail_me_msg : R.id.tv_item_letter_detail_other_msg;
        return (mine ? "me: " : "other: ") + text(row, id);
    }

    /** Latest page, older by pulling down, polled new ones, sending, sides and the avatar. */
    @Test
    public void conversationPagesPollsAndSends() throws Exception {
        Member ivy = register("Ivy");
        Member jon = register("Jon");
        call(ivy.auth, "pm/save", "uid", String.valueOf(jon.uid), "message", "hello Jon");
        // 1 from Ivy plus 24 from Jon makes 25 messages. The latest page of 20 is m5 to m24, so
        // row 0 is m5.
        for (int i = 1; i <= 24; i++) {
            call(jon.auth, "pm/save", "uid", String.valueOf(ivy.uid), "message", "m" + i);
        }
        signIn(ivy.cellphone);
        LetterDetailActivity detail = open(jon.uid, false);
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.rv_letter_detail_msg);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("Jon", title(detail));
        assertEquals("other: m5", side(row(rv, 0)));

        // pulling down loads the older ones ahead
        ((BGARefreshLayout) detail.findViewById(R.id.refreshlayout)).beginRefreshing();
        // The 5 older ones, "hello Jon" and m1 to m4, go ahead of the 20: 20 + 5 = 25.
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals("me: hello Jon", side(row(rv, 0)));
        assertEquals("other: m1", side(row(rv, 1)));

        // a new one while reading above: appended with a toast; at the bottom: no toast
        call(jon.auth, "pm/save", "uid", String.valueOf(ivy.uid), "message", "new above");
        // Runs the clock so the screen's next poll fires.
        pollPeriod();
        waitFor(() -> rv.getAdapter().getItemCount() == 26);
        // row(rv, 1) left the list scrolled to the top, so the new message gets a toast. row(rv,
        // 25) then scrolls to the bottom for the next one.
        assertEquals("有新私信", toast());
        assertEquals("other: new above", side(row(rv, 25)));
        int toasts = ShadowToast.shownToastCount();
        call(jon.auth, "pm/save", "uid", String.valueOf(ivy.uid), "message", "new below");
        pollPeriod();
        waitFor(() -> rv.getAdapter().getItemCount() == 27);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // send: an empty box sends nothing; a message is cleared from the box and comes by the poll
        EditText box = (EditText) detail.findViewById(R.id.et_letter_detail_msg);
        box.setText("   ");
        click(detail, R.id.tv_letter_detail_send);
        // No dialog appears, taken here to mean no request went out for whitespace only.
        assertNull(ShadowDialog.getLatestDialog());
        box.setText("see you");
        click(detail, R.id.tv_letter_detail_send);
        waitFor(() -> box.getText().length() == 0);
        pollPeriod();
        // The sent message shows only after a poll: 27 + 1 = 28.
        waitFor(() -> rv.getAdapter().getItemCount() == 28);
        assertEquals("me: see you", side(row(rv, 27)));

        // the other's avatar opens the homepage, or goes back to it when opened from there
        click(row(rv, 26), R.id.iv_item_letter_detail_other_avatar);
        assertEquals(jon.uid, started(detail, HomepageActivity.class).getLongExtra(HomepageActivity.EXTRA_UID, 0));
        LetterDetailActivity fromHomepage = open(jon.uid, true);
        RecyclerView again = (RecyclerView) fromHomepage.findViewById(R.id.rv_letter_detail_msg);
        waitFor(() -> again.getAdapter().getItemCount() == 20);
        // This screen holds the latest 20 of the 28 messages. Row 0 is m8, which is Jon's.
        click(row(again, 0), R.id.iv_item_letter_detail_other_avatar);
        assertTrue(fromHomepage.isFinishing());
    }

    /** Paused and resumed (a dialog over it) while a poll is out: each new message is added once. */
    @Test
    public void aResumeWhileAPollIsOutAddsEachMessageOnce() throws Exception {
        Member kim = register("Kim");
        Member lee = register("Lee");
        call(lee.auth, "pm/save", "uid", String.valueOf(kim.uid), "message", "first");
        signIn(kim.cellphone);
        LetterDetailActivity detail = open(lee.uid, false);
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.rv_letter_detail_msg);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        // Counts requests to /api/pm/detail and holds their answers until release().
        HeldCall poll = new HeldCall("/api/pm/detail");
        call(lee.auth, "pm/save", "uid", String.valueOf(kim.uid), "message", "second");
        pollPeriod();
        waitFor(() -> poll.calls.get() == 1);
        // The pause and resume happen while the first poll is held. The resumed screen's own poll
        // adds "second".
        mOpened.get(0).pause().resume();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The held answer arrives after "second" is already shown. Two more periods give any later
        // poll time to run, and the count must stay 2.
        poll.release();
        pollPeriod();
        pollPeriod();
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
