package com.vellero.bb.message;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.vellero.bb.Backend.idle;
import static org.robolectric.Shadows.shadowOf;

/** Test helper of the message tests: the app's poll timing and the rows of its polled lists. */
final class Polling {
    private Polling() {
    }

    /** Milliseconds until the owner's next poll (its mCheckMsgHandler), or -1 when none is scheduled. */
    static long nextPoll(Object owner) throws Exception {
        // Read by name. Renaming mCheckMsgHandler in the app breaks every test that uses this.
        Field field = owner.getClass().getDeclaredField("mCheckMsgHandler");
        field.setAccessible(true);
        // This is the next task of the handler's whole looper, not only that handler's.
        Duration next = shadowOf(((Handler) field.get(owner)).getLooper()).getNextScheduledTaskTime();
        // Zero means no task is scheduled. Otherwise the time is on the uptime clock, so uptime is
        // subtracted.
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }

    /** Runs the app's clock by one poll period. */
    static void pollPeriod() {
        // 2500 ms, one poll period.
        idle(2500);
    }

    /** The row at that position of a list, scrolled to and laid out. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // 50 ms lets the scroll lay the row out, so its view holder exists.
        idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
