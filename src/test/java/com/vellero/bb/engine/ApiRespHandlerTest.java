/*
 * Checks the app's response-handler rules end to end by sending real requests to the backend
 * replacement and watching the screens react. Each test opens a screen and starts a request
 * through ApiClient or OKVolley with a Rec handler. It then waits until Rec has logged "finish"
 * and checks three things: the logged callback order, the loading dialog, and the toast or the
 * started LoginActivity. Rec is the shared probe for every case. It logs each callback by name,
 * and apart from success and finish it also hands the call on to BBApiRespHandler.
 */
package com.vellero.bb.engine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.model.resp.Mine;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.activity.other.ProtocolActivity;
import com.vellero.bb.util.AuthUtil;
import com.vellero.netengine.ApiParams;
import com.vellero.netengine.OKVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's rules (ApiRespHandler through BBApiRespHandler), each through a real request to the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRespHandlerTest {

    /** Records the callbacks in order and lets BBApiRespHandler do its own part. */
    static class Rec<T> extends BBApiRespHandler<T> {
        /**
         * Each callback appends here in the order it runs, so a test can compare the whole
         * sequence at once.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only onSucess sets this, so it stays null when the request ends in login, failure, JSON
         * or network errors.
         */
        T content;

        Rec(Activity activity, boolean showDialog) {
            // The same activity is passed for both of the first two constructor parameters.
            super(activity, activity, showDialog);
        }

        @Override
        protected void onSucess(T content, String message) {
            this.content = content;
            calls.add("success");
        }

        @Override
        protected void jumpToLogin() {
            calls.add("login");
            super.jumpToLogin();
        }

        @Override
        protected void onFailure(int errorCode, String error) {
            calls.add("failure " + errorCode + " " + error);
            super.onFailure(errorCode, error);
        }

        @Override
        protected void onJsonError(Exception e) {
            calls.add("json");
            super.onJsonError(e);
        }

        @Override
        protected void onNetError(VolleyError error) {
            calls.add("net");
            super.onNetError(error);
        }

        @Override
        protected void onFinish() {
            calls.add("finish");
        }

        /**
         * Polls until "finish" is logged and returns this, so a test can wait and read calls in
         * one expression.
         */
        Rec<T> await() throws Exception {
            waitFor(() -> calls.contains("finish"));
            return this;
        }
    }

    @Test
    public void successParsesDataIntoTheTypeOrTextWithTheLoadingDialogMeanwhile() throws Exception {
        Member me = signIn(ZHANG_SAN);
        Activity activity = open(ProtocolActivity.class);

        // The empty braces make an anonymous subclass, which keeps Mine as the superclass type
        // argument at runtime. The second request uses String in the same way and gets the data as
        // JSON text instead.
        Rec<Mine> typed = new Rec<Mine>(activity, true) {};
        ApiClient.getAccount(typed);
        // This is read before await, so it is the dialog shown while the request is still out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.loading_data_tip), shadowOf((ProgressDialog) dialog).getMessage());
        typed.await();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("success", "finish"), typed.calls);
        assertEquals(me.uid, typed.content.profile.uid);
        assertEquals(me.auth, typed.content.member.auth);

        // no message, no dialog; T = String gets data as its JSON text
        int dialogs = ShadowDialog.getShownDialogs().size();
        Rec<String> text = new Rec<String>(activity, false) {};
        ApiClient.getAccount(text);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        text.await();
        assertEquals(Arrays.asList("success", "finish"), text.calls);
        assertEquals(me.uid, JsonParser.parseString(text.content).getAsJsonObject()
                .getAsJsonObject("profile").get("uid").getAsLong());
    }

    @Test
    public void noValidAuthAndReplacedAuthOpenLoginFromTheRequester() throws Exception {
        // -1: a token the replacement never gave
        Member unknown = new Member();
        unknown.auth = "no-such-token";
        AuthUtil.updateMember(unknown);
        assertLogin(open(ProtocolActivity.class));

        // -2: a second sign-in replaces the first token
        Member old = signIn(LI_SI);
        // Signing in again as the same member replaces the token that old holds. Restoring old
        // below then makes the next request carry that replaced token.
        signIn(LI_SI);
        AuthUtil.updateMember(old);
        assertLogin(open(ProtocolActivity.class));
    }

    /**
     * Expects only login then finish, no parsed content, LoginActivity started from this activity,
     * and the activity finishing.
     */
    private static void assertLogin(Activity activity) throws Exception {
        Rec<Mine> rec = new Rec<Mine>(activity, false) {};
        ApiClient.getAccount(rec);
        assertEquals(Arrays.asList("login", "finish"), rec.await().calls);
        assertNull(rec.content);
        started(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsBadBodiesAndNetFailuresReachTheirCallbacksAndToasts() throws Exception {
        Activity activity = open(ProtocolActivity.class);

        Rec<Mine> failure = new Rec<Mine>(activity, false) {};
        ApiClient.login(ZHANG_SAN, "wrong99", failure);
        // A wrong password makes the server answer code 1001 with its message, and both reach
        // onFailure. The same message then appears as the toast.
        assertEquals(Arrays.asList("failure 1001 密码错误", "finish"), failure.await().calls);
        assertEquals("密码错误", toast());

        // an article page answers HTML
        Rec<Mine> json = new Rec<Mine>(activity, false) {};
        // This page answers HTML, so parsing the body as JSON fails and onJsonError runs instead
        // of onFailure.
        OKVolley.postWithoutCache(get().baseUrl() + "/article/1?from=app", new ApiParams(), json);
        assertEquals(Arrays.asList("json", "finish"), json.await().calls);
        assertEquals(activity.getString(R.string.server_error), toast());

        int closedPort;
        // Port 0 asks the system for a free port. Closing the socket at the end of the try block
        // leaves that port with nothing listening, so the request fails at the network level.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Rec<Mine> net = new Rec<Mine>(activity, true) {};
        OKVolley.postWithoutCache("http://127.0.0.1:" + closedPort + "/api/", new ApiParams(), net);
        assertEquals(Arrays.asList("net", "finish"), net.await().calls);
        // Even on a network error, the loading dialog shown for this request is closed by the time
        // finish is logged.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.network_error_tip), toast());
    }
}
