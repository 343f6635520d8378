package com.vellero.bb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.ui.activity.other.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start: the backend replacement on a free port, then the app under Robolectric as
 * Android starts it (App, then the launcher SplashActivity). Prints each screen reached and what it
 * shows, and plays the steps given as arguments or in -Dsteps (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Arguments win over -Dsteps. JUnitCore creates the test class itself, so the steps reach it
     * through a system property. -Dsteps is split on any whitespace, so no step given there can
     * contain a space, type: text included.
     */
    public static void main(String[] args) {
        System.setProperty("bb.start.steps", args.length > 0 ? String.join("\n", args)
                : System.getProperty("steps", "").trim().replaceAll("\\s+", "\n"));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 only when the run passed, so a script can test the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The screens started so far, bottom first. mRequestCodes lines up with it index for index, so
     * every add or remove here has to be matched there.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The request code each screen of the stack was started with (-1 without a result). */
    private final List<Integer> mRequestCodes = new ArrayList<>();
    /**
     * The toast printed last, so the same toast is not printed again after every later step.
     */
    private String mLastToast;

    @Test
    public void start() throws Exception {
        System.out.println("backend replacement at " + Backend.get().baseUrl());
        // a phone's external storage is mounted (QQ share and the avatar photo write there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher screen is the bottom of the stack and is owed no result.
        mStack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        mRequestCodes.add(-1);
        settle();
        // Each step acts on the front screen and is followed by settle(). Empty lines are skipped
        // and an unknown step stops the run.
        for (String step : System.getProperty("bb.start.steps", "").split("\n")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            Activity top = top();
            if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("wait:")) {
                // wait:<ms> advances the main looper's clock; for example, wait:1500 runs
                // everything posted within the next 1.5 s.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
            } else if (step.startsWith("row:")) {
                // row:<id>=<index> counts rows from 0, so row:list=2 taps the third child that has
                // been laid out.
                String[] idRow = step.substring(4).split("=", 2);
                View list = find(top, idRow[0]);
                int row = Integer.parseInt(idRow[1]);
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    // as a tap: a row that is not selectable (a hint under the list) takes none
                    if (!(adapterView.getAdapter() instanceof ListAdapter) || ((ListAdapter) adapterView.getAdapter()).isEnabled(row)) {
                        adapterView.performItemClick(adapterView.getChildAt(row), row, adapterView.getItemIdAtPosition(row));
                    }
                } else {
                    ((ViewGroup) list).getChildAt(row).performClick();
                }
            } else if (step.startsWith("titlebar:")) {
                // the title bar's left, title or right side, in the order the stand-in adds them
                int side = Arrays.asList("left", "right", "title").indexOf(step.substring(9));
                ((ViewGroup) findTitlebar(top.getWindow().getDecorView())).getChildAt(side).performClick();
            } else if (step.startsWith("click:")) {
                find(top, step.substring(6)).performClick();
            } else if (step.startsWith("type:")) {
                // type:<id>=<text>. The split limit of 2 keeps any further '=' inside the typed
                // text.
                String[] idText = step.substring(5).split("=", 2);
                // sms:<phone> types the SMS code that the replacement last sent to that phone
                String text = idText[1].startsWith("sms:") ? Backend.get().lastSmsCode(idText[1].substring(4)) : idText[1];
                ((TextView) find(top, idText[0])).setText(text);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            settle();
        }
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /**
     * Searches depth first and returns the first title bar that is shown, so one in a covered
     * layout is passed over. Returns null when there is none.
     */
    private static View findTitlebar(View view) {
        if (view instanceof BGATitlebar && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitlebar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The id name is resolved in the app's package. A showing dialog is searched before the screen
     * because it lies on top of it. A name that matches nothing fails the step.
     */
    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Runs the app's clock and its requests until the screen stays put, then prints it. */
    private void settle() throws InterruptedException {
        // Stops after 20 quiet rounds in a row, which is at least 1 s of real time and 2 s of
        // looper time. A new screen, an open progress dialog or a return to a screen resets the
        // count.
        for (int quiet = 0; quiet < 20; quiet++) {
            // Real time, so that requests answered on other threads can come back before the
            // looper runs.
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult next = Shadows.shadowOf(top()).getNextStartedActivityForResult();
            // Only intents that name a class become screens. Implicit ones, such as an SMS share,
            // are left alone.
            if (next != null && next.intent.getComponent() != null) {
                // as Android does: the screen below pauses, the new one starts, the one below stops
                ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
                below.pause();
                mStack.add(Robolectric.buildActivity(loadActivity(next.intent.getComponent().getClassName()), next.intent).setup());
                // A plain startActivity records -1, meaning no result is expected.
                mRequestCodes.add(next.requestCode);
                // A screen that finished as it started the next one is not stopped here; the
                // clean-up below takes it off.
                if (!below.get().isFinishing()) {
                    below.stop();
                }
                quiet = 0;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                quiet = 0; // a request is still out
            }
            // Removes finished screens below the top together with their request codes.
            // remove(int) returns the code it removed, so the condition still holds. The top
            // screen is handled next so that it can hand back its result.
            mStack.removeIf(controller -> controller.get().isFinishing() && controller != mStack.get(mStack.size() - 1)
                    && mRequestCodes.remove(mStack.indexOf(controller)) != null);
            // The bottom screen is kept even when it has finished, so top() always has a screen to
            // return.
            if (mStack.size() > 1 && top().isFinishing()) {
                // back to the screen below: it gets the result it asked for, then restarts
                Activity finished = top();
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                // size() - 1 is an int, so this removes by index, not by value.
                int requestCode = mRequestCodes.remove(mRequestCodes.size() - 1);
                // A negative code means the screen below used a plain start and expects no result.
                if (requestCode >= 0) {
                    Shadows.shadowOf(top()).receiveResult(new Intent(top(), finished.getClass()),
                            Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
                }
                mStack.get(mStack.size() - 1).restart().resume();
                quiet = 0;
            }
        }
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finished)" : ""));
        StringBuilder texts = new StringBuilder();
        collect(top.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("\n   [dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println(texts.toString().trim());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) {
            System.out.println("   [toast] " + toast);
        }
        mLastToast = toast;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // A screen that is not visible hides its whole subtree, so the walk stops at it.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        // only what lies on the screen: not the pages of a pager beside the current one
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
