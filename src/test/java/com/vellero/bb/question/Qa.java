package com.vellero.bb.question;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.vellero.bb.Backend;
import com.vellero.bb.R;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.titlebar.BGATitlebar;

/** Test helper of the question tests: arranges items on the replacement, finds and taps views. */
final class Qa {
    private static int sPhones;

    private Qa() {
    }

    /** The auth of a seed member, signed in directly (the app's login is not touched). */
    static String auth(String cellphone) throws Exception {
        return Backend.post("sign/in", "cellphone", cellphone, "password", "123456")
                .getAsJsonObject("data").getAsJsonObject("member").get("auth").getAsString();
    }

    /** Asks a question (content may be empty); returns its id. */
    static long ask(String auth, String title, String content, String fields) throws Exception {
        return Backend.post("question/add", "auth", auth, "title", title, "content", content, "fields", fields)
                .getAsJsonObject("data").getAsJsonObject("question").get("question_id").getAsLong();
    }

    static long answer(String auth, long qid, String content) throws Exception {
        return Backend.post("answer/add", "auth", auth, "qid", String.valueOf(qid), "content", content)
                .getAsJsonObject("data").get("answer_id").getAsLong();
    }

    /** Registers new members (phones 1397100xxxx), each with an invite code of the one before; returns their auths. */
    static List<String> register(int count, String inviterAuth) throws Exception {
        List<String> auths = new ArrayList<>();
        for (String auth = inviterAuth; auths.size() < count; auths.add(auth)) {
            String code = null;
            for (JsonElement e : Backend.post("account/invitation", "auth", auth).getAsJsonObject("data").getAsJsonArray("invitation")) {
                code = e.getAsJsonObject().get("active_status").getAsInt() == 0 ? e.getAsJsonObject().get("invitation_code").getAsString() : code;
            }
            String phone = String.valueOf(13971000000L + ++sPhones);
            Backend.post("sign/cellphone_code", "invate_code", code, "cellphone", phone);
            auth = Backend.post("sign/up", "invate_code", code, "compellation", "qa" + sPhones, "cellphone", phone,
                    "code", Backend.get().lastSmsCode(phone), "password", "123456", "agreement", "1")
                    .getAsJsonObject("data").getAsJsonObject("member").get("auth").getAsString();
        }
        return auths;
    }

    /** Taps the right text of the title bar (the stand-in adds left, right, title in this order). */
    static void titleRight(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(1).performClick();
    }

    /** The text of a view; of a title bar, its title. */
    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return (view instanceof BGATitlebar ? ((BGATitlebar) view).getTitleCtv() : (TextView) view).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the app's clock (animations, the refresh layout's 300 ms footer). */
    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The child row of a list that shows the text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof ViewGroup) {
            return row((ViewGroup) view, text) != null;
        }
        return view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }
}
