package com.vellero.bb.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.google.gson.JsonObject;
import com.vellero.bb.App;
import com.vellero.bb.Backend;
import com.vellero.bb.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the question-and-answer tests share: the other member's login, new questions, taps. */
final class Qa {
    static final String ZHANG = "13800000001";
    static final String LI = "13800000002";
    static final String PWD = "123456";

    private Qa() {
    }

    /** Signs the other member in on the replacement (not in the app) and gives that login. */
    static String auth(String cellphone) throws Exception {
        return data(Backend.post("sign/in", "cellphone", cellphone, "password", PWD))
                .getAsJsonObject("member").get("auth").getAsString();
    }

    static long ask(String auth, String title, String fields) throws Exception {
        return data(Backend.post("question/add", "auth", auth, "title", title, "fields", fields))
                .getAsJsonObject("question").get("question_id").getAsLong();
    }

    static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("data");
    }

    static <T extends Activity> T open(Class<T> type, String extra, long id) {
        return Robolectric.buildActivity(type, new Intent(App.getInstance(), type).putExtra(extra, id)).setup().get();
    }

    /** Taps the right-hand action of the screen's title bar. */
    static void right(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(1).performClick();
    }

    static String title(Activity activity) {
        return ((BGATitlebar) activity.findViewById(R.id.titlebar)).getTitleCtv().getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return App.getInstance().getString(id);
    }

    /** Taps a view of the dialog shown last. */
    static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Waits until the request whose loading dialog was shown last has ended. */
    static void settle() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !loading.isShowing());
    }
}
