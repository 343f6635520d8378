package com.vellero.bb.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.util.AuthUtil;

import java.util.ArrayDeque;
import java.util.Deque;

import cn.bingoogolapple.titlebar.BGATitlebar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: fresh members on the backend replacement (phones 13968xxxxxx, password 123456, paid
 * with the invite codes each new member receives) and short ways to read and touch screens.
 */
final class Support {
    static final String PWD = "123456";
    private static final Deque<String> sCodes = new ArrayDeque<>();
    private static int sCount;

    private Support() {
    }

    /** A new member, not signed in; a seed member's free code pays for the first one. */
    static synchronized Member register(String name) throws Exception {
        for (String seed : new String[]{"13800000002", "13800000001"}) {
            if (sCodes.isEmpty()) {
                addFreeCodes(Backend.post("sign/in", "cellphone", seed, "password", PWD));
            }
        }
        return register(name, sCodes.pop());
    }

    static synchronized Member register(String name, String code) throws Exception {
        sCodes.remove(code);
        String phone = String.format("13968%06d", ++sCount);
        Backend.post("sign/cellphone_code", "invate_code", code, "cellphone", phone);
        JsonObject up = Backend.post("sign/up", "invate_code", code, "compellation", name, "cellphone", phone,
                "code", Backend.get().lastSmsCode(phone), "password", PWD, "agreement", "1");
        addFreeCodes(up);
        return new Gson().fromJson(up.getAsJsonObject("data").get("member"), Member.class);
    }

    /** Registers a member and logs the app in as that member. */
    static Member signUpAndIn(String name) throws Exception {
        Member member = register(name);
        AuthUtil.updateMember(member);
        return member;
    }

    /** Calls the replacement as the member; returns data. */
    static JsonObject call(Member member, String path, String... form) throws Exception {
        String[] all = new String[form.length + 2];
        all[0] = "auth";
        all[1] = member.auth;
        System.arraycopy(form, 0, all, 2, form.length);
        return Backend.post(path, all).getAsJsonObject("data");
    }

    /** Asks a question in field 1; returns its id. */
    static long ask(Member member, String title) throws Exception {
        return call(member, "question/add", "title", title, "fields", "1")
                .getAsJsonObject("question").get("question_id").getAsLong();
    }

    private static void addFreeCodes(JsonObject signedIn) throws Exception {
        String auth = signedIn.getAsJsonObject("data").getAsJsonObject("member").get("auth").getAsString();
        for (JsonElement e : Backend.post("account/invitation", "auth", auth).getAsJsonObject("data").getAsJsonArray("invitation")) {
            if (e.getAsJsonObject().get("active_status").getAsInt() == 0) {
                sCodes.push(e.getAsJsonObject().get("invitation_code").getAsString());
            }
        }
    }

    /** In an activity, a dialog or a view. */
    static View view(Object in, int id) {
        return in instanceof Dialog ? ((Dialog) in).findViewById(id) : in instanceof View ? ((View) in).findViewById(id)
                : ((Activity) in).getWindow().getDecorView().findViewById(id);
    }

    static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    static void type(Object in, int id, String text) {
        ((TextView) view(in, id)).setText(text);
    }

    static void click(Object in, int id) {
        view(in, id).performClick();
    }

    static String title(Activity activity) {
        return ((BGATitlebar) view(activity, R.id.titlebar)).getTitleCtv().getText().toString();
    }

    /** Taps the title bar's right text (保存). */
    static void clickRight(Activity activity) {
        ((ViewGroup) view(activity, R.id.titlebar)).getChildAt(1).performClick();
    }

    /** The intent of the activity started last, which must be of the given type. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
