package com.vellero.bb.message;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellero.bb.Backend;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the message tests: members signed up afresh (invite codes from the chain of this
 * package's own sign-ups), the app's poll timing and a swipe on a row.
 */
final class Fixture {
    static final String PWD = "123456";
    private static long sNextPhone = 13971000000L;
    /** The newest member signed up here: the next invite code comes from it. */
    private static String sSponsorAuth;

    final long uid;
    final String phone;
    String auth;

    private Fixture(JsonObject member) {
        uid = member.get("uid").getAsLong();
        phone = member.get("cellphone").getAsString();
        auth = member.get("auth").getAsString();
    }

    /** Signs up one member per name; sign the app in only after all are signed up. */
    static Fixture[] register(String... names) throws Exception {
        Fixture[] members = new Fixture[names.length];
        for (int i = 0; i < names.length; i++) {
            String code = freeCode();
            String phone;
            do {
                phone = String.valueOf(++sNextPhone);
            } while (Backend.post("sign/cellphone_code", "invate_code", code, "cellphone", phone).get("error").getAsInt() != 0);
            JsonObject data = ok(Backend.post("sign/up", "invate_code", code, "compellation", names[i], "cellphone", phone,
                    "code", Backend.get().lastSmsCode(phone), "password", PWD, "agreement", "1"));
            members[i] = new Fixture(data.getAsJsonObject("member"));
            sSponsorAuth = members[i].auth;
        }
        return members;
    }

    /** A free invite code of the newest member signed up here, else of a seed member. */
    private static String freeCode() throws Exception {
        for (String seed : new String[]{null, "13800000001", "13800000002"}) {
            JsonObject answer = Backend.post("account/invitation", "auth", seed == null
                    ? String.valueOf(sSponsorAuth) : Backend.signIn(seed, PWD).auth);
            for (JsonElement invite : answer.get("error").getAsInt() != 0 ? new JsonArray()
                    : answer.getAsJsonObject("data").getAsJsonArray("invitation")) {
                if (invite.getAsJsonObject().get("active_status").getAsInt() == 0) {
                    return invite.getAsJsonObject().get("invitation_code").getAsString();
                }
            }
        }
        throw new AssertionError("no free invite code");
    }

    /** Logs the app in as this member (its former auth is replaced). */
    void signIn() throws Exception {
        auth = Backend.signIn(phone, PWD).auth;
    }

    /** The other member asks a question, this member answers it; returns the answer id. */
    String answerQuestionOf(Fixture asker, String title, String answer) throws Exception {
        String qid = asker.post("question/add", "title", title, "fields", "1")
                .getAsJsonObject("question").get("question_id").getAsString();
        return post("answer/add", "qid", qid, "content", answer).get("answer_id").getAsString();
    }

    /** Calls the replacement as this member; returns data, failing on an error. */
    JsonObject post(String path, String... form) throws Exception {
        String[] all = new String[form.length + 2];
        all[0] = "auth";
        all[1] = auth;
        System.arraycopy(form, 0, all, 2, form.length);
        return ok(Backend.post(path, all));
    }

    static JsonObject ok(JsonObject answer) {
        if (answer.get("error").getAsInt() != 0) {
            throw new AssertionError(answer.toString());
        }
        return answer.getAsJsonObject("data");
    }

    /** Milliseconds until the owner's next poll (its mCheckMsgHandler), or -1 when none is scheduled. */
    static long nextPoll(Object owner) throws Exception {
        Field field = owner.getClass().getDeclaredField("mCheckMsgHandler");
        field.setAccessible(true);
        Duration next = shadowOf(((Handler) field.get(owner)).getLooper()).getNextScheduledTaskTime();
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }

    /** The row at that position of a list, scrolled to and laid out. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the app's clock by one poll period. */
    static void pollPeriod() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    /** Drags a swipe row's top view to the left as a finger would, then lets it settle. */
    static void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 5;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 6; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x -= row.getWidth() / 8f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
