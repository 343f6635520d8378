package com.vellero.bb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellero.bb.model.Member;
import com.vellero.bb.util.AuthUtil;
import com.vellero.stubserver.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test helper: brings up the backend replacement once on a free loopback port, points the app's
 * three host settings at it, and drives the main looper while a request is out.
 */
public final class Backend {
    private static BackendServer sServer;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        if (sServer == null) {
            sServer = BackendServer.start(0);
            String host = sServer.baseUrl() + "/1.02";
            System.setProperty("bb.app.host", host);
            System.setProperty("bb.avatar.url", host + "/api/account/avatarsave");
            System.setProperty("bb.complain.url", host + "/api/support/complain");
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds, for up to 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Calls the replacement directly, as another member or to arrange a case: form fields given as
     * name, value pairs; returns the whole {error, message, data} answer.
     */
    public static JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(get().baseUrl() + "/1.02/api/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Signs the member in on the replacement and stores the login as the app does after its login screen. */
    public static Member signIn(String cellphone, String password) throws Exception {
        JsonObject member = post("sign/in", "cellphone", cellphone, "password", password)
                .getAsJsonObject("data").getAsJsonObject("member");
        Member result = new com.google.gson.Gson().fromJson(member, Member.class);
        AuthUtil.updateMember(result);
        return result;
    }
}
