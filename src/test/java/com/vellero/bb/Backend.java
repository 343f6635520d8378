package com.vellero.bb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.util.AuthUtil;
import com.vellero.netengine.OKVolley;
import com.vellero.stubserver.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

/**
 * Test helper: brings up the backend replacement once on a free loopback port, points the app's
 * three host settings at it, and drives the main looper while a request is out; calls the
 * replacement directly (as another member, to sign up fresh members, to arrange a case); reads and
 * touches screens.
 */
public final class Backend {
    /** The seed members 张三 (uid 1) and 李四 (uid 2). */
    public static final String ZHANG_SAN = "13800000001";
    public static final String LI_SI = "13800000002";
    /** The password of the seed members and of every member signed up here. */
    public static final String PASSWORD = "123456";

    private static BackendServer sServer;
    /** Free invite codes of the members signed up here, the newest member's on top. */
    private static final Deque<String> sInviteCodes = new ArrayDeque<>();
    private static long sPhones;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        // Synchronized, so the server is started once per JVM. Port 0 takes any free port. open()
        // calls this before building an activity so the settings are in place when it starts.
        if (sServer == null) {
            sServer = BackendServer.start(0);
            // The same "/1.02" prefix that post() uses for direct calls.
            String host = sServer.baseUrl() + "/1.02";
            System.setProperty("bb.app.host", host);
            System.setProperty("bb.avatar.url", host + "/api/account/avatarsave");
            System.setProperty("bb.complain.url", host + "/api/support/complain");
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds, for up to 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pause, so one that already holds returns without
        // running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Volley posts results to the main looper. Without idling it here, no callback would
            // ever run in the test.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the request whose loading dialog was shown last has ended. */
    public static void waitForLoading() throws Exception {
        // Captured before waiting, so this must be called after the request showed its dialog;
        // otherwise it waits on an older one, and returns at once if that one is already closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Waits until the activity has started another (after a request). */
    public static void waitForStart(Activity from) throws Exception {
        // peek does not consume the intent, so started() or next() can still read it afterwards.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app's clock (timers, animations). */
    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity as the launcher would, the replacement being up. */
    public static <T extends Activity> T open(Class<T> type) {
        get();
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity with one id extra, e.g. the question to show. */
    public static <T extends Activity> T open(Class<T> type, String extra, long id) {
        return Robolectric.buildActivity(type, new Intent(App.getInstance(), type).putExtra(extra, id)).setup().get();
    }

    public static QuestionDetailActivity openQuestion(long qid) {
        return open(QuestionDetailActivity.class, QuestionDetailActivity.EXTRA_QUESTION_ID, qid);
    }

    /** The intent of the activity the given one started last, which must be of the expected type. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // This consumes the intent; a second call sees the one started before it, or null.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** The view with that id in an activity, a dialog or a view (a row). */
    public static View view(Object in, int id) {
        // Anything that is neither a Dialog nor a View is cast to Activity.
        return in instanceof Dialog ? ((Dialog) in).findViewById(id) : in instanceof View ? ((View) in).findViewById(id)
                : ((Activity) in).findViewById(id);
    }

    public static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /**
     * setText fires text watchers but sends no key events.
     */
    public static void type(Object in, int id, String text) {
        ((TextView) view(in, id)).setText(text);
    }

    public static void click(Object in, int id) {
        // Runs the click listener directly, without touch events.
        view(in, id).performClick();
    }

    /** Taps a view of the dialog shown last (a menu, a confirmation). */
    public static void clickInDialog(int id) {
        click(ShadowDialog.getLatestDialog(), id);
    }

    public static String title(Activity activity) {
        return ((BGATitlebar) activity.findViewById(R.id.titlebar)).getTitleCtv().getText().toString();
    }

    /** Taps the right side of the title bar (the stand-in adds left, right, title in this order). */
    public static void clickTitleRight(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(1).performClick();
    }

    /** As on a phone: external storage is mounted (the QQ share logo and the avatar photo go there). */
    public static void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** As a scroll to the end does; the layout takes a new one 300 ms after the last ended. */
    public static void loadMore(BGARefreshLayout refresh) {
        idle(300);
        refresh.beginLoadingMore();
    }

    /** Drags a swipe row's top view to the left as a finger would, then lets it settle. */
    public static void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Starts 5 px inside the right edge, then six moves of width/8 each travel 75% of the
        // width. With a width of 800: 795 down to 195. All events carry the same time t.
        float x = row.getWidth() - 5;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 6; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x -= row.getWidth() / 8f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the row's settle animation time to finish.
        idle(500);
    }

    /** A finger's tap on the list's child row, as a person makes it. */
    public static void tap(ViewGroup list, int child) {
        long t = SystemClock.uptimeMillis();
        float y = list.getChildAt(child).getTop() + list.getChildAt(child).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Up comes 50 ms after down, 10 px from the left edge: short enough to count as a tap, not
        // a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle(500);
    }

    /** As with no network for the app's calls to the address that ends so (for this test's app). */
    public static void offline(String pathEnd) {
        // Matches the end of the full URL string. The interceptor is never removed; it lasts until
        // the next OKVolley.init creates a new client.
        OKVolley.getOkHttpClient().interceptors().add(chain -> {
            if (chain.request().urlString().endsWith(pathEnd)) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        });
    }

    /** Holds back the app's next call to the address that ends so until released; counts the calls. */
    public static final class HeldCall implements Interceptor {
        private final String mPathEnd;
        private final CountDownLatch mRelease = new CountDownLatch(1);
        private volatile boolean mAnswered;
        public final AtomicInteger calls = new AtomicInteger();

        public HeldCall(String pathEnd) {
            mPathEnd = pathEnd;
            OKVolley.getOkHttpClient().interceptors().add(this);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Only the first matching call is held; later ones pass straight through and are only
            // counted.
            if (chain.request().urlString().endsWith(mPathEnd) && calls.incrementAndGet() == 1) {
                try {
                    // Runs on Volley's network thread, so the main looper stays free. After 10 s
                    // without release the call goes on anyway.
                    mRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                Response response = chain.proceed(chain.request());
                // Volatile because it is set on the network thread and read on the test thread.
                mAnswered = true;
                return response;
            }
            return chain.proceed(chain.request());
        }

        /** Lets the held call go on, and runs the app while its answer comes in. */
        public void release() throws Exception {
            mRelease.countDown();
            waitFor(() -> mAnswered);
            long end = System.currentTimeMillis() + 500;
            // Keeps running the main looper for another 500 ms so the delivered answer and its
            // effects on screen land.
            waitFor(() -> System.currentTimeMillis() > end);
        }
    }

    /** What the replacement answers at the address: a GET, or a POST of the form data. */
    public static String fetch(String url, byte[] form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null form makes this a GET. getInputStream throws for an HTTP error status.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Calls the replacement directly, as another member or to arrange a case: form fields given as
     * name, value pairs; returns the whole {error, message, data} answer.
     */
    public static JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are name, value; an odd count fails on form[i + 1]. Only values are encoded, e.g.
        // ("qid", "5", "content", "a b") gives qid=5&content=a+b.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return JsonParser.parseString(fetch(get().baseUrl() + "/1.02/api/" + path,
                body.toString().getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
    }

    /** The data of an answer of the replacement, failing on an error. */
    private static JsonObject data(JsonObject answer) {
        // For the replacement, error 0 means success.
        if (answer.get("error").getAsInt() != 0) {
            throw new AssertionError(answer.toString());
        }
        return answer.getAsJsonObject("data");
    }

    /** Calls the replacement as the member with that auth; returns data, failing on an error. */
    public static JsonObject call(String auth, String path, String... form) throws Exception {
        String[] all = new String[form.length + 2];
        all[0] = "auth";
        all[1] = auth;
        // Example: call(a, "x", "qid", "5") sends auth=a&qid=5.
        System.arraycopy(form, 0, all, 2, form.length);
        return data(post(path, all));
    }

    /** Asks a question (the description may be empty) in the fields ("1,2"); returns its id. */
    public static long ask(String auth, String title, String description, String fields) throws Exception {
        return call(auth, "question/add", "title", title, "content", description, "fields", fields)
                .getAsJsonObject("question").get("question_id").getAsLong();
    }

    /** Answers the question; returns the answer's id. */
    public static long answer(String auth, long qid, String content) throws Exception {
        return call(auth, "answer/add", "qid", String.valueOf(qid), "content", content).get("answer_id").getAsLong();
    }

    private static Member member(String cellphone) throws Exception {
        // Each sign-in issues a new auth for the member, replacing the one issued before.
        JsonElement member = data(post("sign/in", "cellphone", cellphone, "password", PASSWORD)).get("member");
        return new Gson().fromJson(member, Member.class);
    }

    /** Signs the member in on the replacement and stores the login as the app does after its login screen. */
    public static Member signIn(String cellphone) throws Exception {
        Member member = member(cellphone);
        AuthUtil.updateMember(member);
        return member;
    }

    /**
     * Signs the member in on the replacement only, as on another phone (the app's login is not
     * touched, but a token it holds for that member is replaced); gives the new auth.
     */
    public static String signInElsewhere(String cellphone) throws Exception {
        return member(cellphone).auth;
    }

    /** A phone number of nobody yet. */
    public static synchronized String newPhone() {
        // Counts up from 13970000001 and is never reset within a run, which matches the server
        // living once per JVM.
        return String.valueOf(13970000000L + ++sPhones);
    }

    /** A free invite code of the newest member signed up here; a seed member's pays for the first. */
    public static synchronized String freeInviteCode() throws Exception {
        // Takes Li Si's free codes first and Zhang San's only if his give none. If both are empty,
        // pop throws NoSuchElementException.
        for (String seed : new String[]{LI_SI, ZHANG_SAN}) {
            if (sInviteCodes.isEmpty()) {
                addFreeCodes(signInElsewhere(seed));
            }
        }
        return sInviteCodes.pop();
    }

    /** Signs up a new member by direct calls (name ASCII, a new phone, PASSWORD); the app's login stays. */
    public static Member register(String name) throws Exception {
        return register(name, freeInviteCode());
    }

    public static synchronized Member register(String name, String inviteCode) throws Exception {
        // Removed before use, so the code is not handed out again even if sign-up fails.
        sInviteCodes.remove(inviteCode);
        String phone = newPhone();
        // The SMS code is requested first; lastSmsCode below reads what this call produced.
        data(post("sign/cellphone_code", "invate_code", inviteCode, "cellphone", phone));
        JsonObject up = data(post("sign/up", "invate_code", inviteCode, "compellation", name, "cellphone", phone,
                "code", get().lastSmsCode(phone), "password", PASSWORD, "agreement", "1"));
        Member member = new Gson().fromJson(up.get("member"), Member.class);
        // The new member's free codes go on top, so the next registration uses them first.
        addFreeCodes(member.auth);
        return member;
    }

    /** Signs up a new member and logs the app in as that member. */
    public static Member signUpAndIn(String name) throws Exception {
        Member member = register(name);
        AuthUtil.updateMember(member);
        return member;
    }

    private static void addFreeCodes(String auth) throws Exception {
        for (JsonElement e : call(auth, "account/invitation").getAsJsonArray("invitation")) {
            // Only codes with active_status 0 count as free.
            if (e.getAsJsonObject().get("active_status").getAsInt() == 0) {
                sInviteCodes.push(e.getAsJsonObject().get("invitation_code").getAsString());
            }
        }
    }
}
