/*
 * Checks how the app starts, driving the launcher screen and each screen it opens under
 * Robolectric with the app's main-thread clock advanced by hand. The first test follows a fresh
 * install through splash, guide and welcome, and then launches again once the version is recorded.
 * The second signs a member in before launch and follows the splash straight to the main screen,
 * whose update check must end quietly. Both tests rely on the shared Backend helpers in the order
 * open, idle, then next.
 */
package com.vellero.bb;

import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.other.GuideActivity;
import com.vellero.bb.ui.activity.other.SplashActivity;
import com.vellero.bb.ui.activity.other.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsSplashThenGuideThenWelcome() {
        // The splash shows a fixed version label and the app name from resources before it moves
        // on.
        SplashActivity splash = open(SplashActivity.class);
        assertEquals("V1.0.2", text(splash, R.id.tv_splash_version));
        assertEquals(splash.getString(R.string.app_name), text(splash, R.id.tv_splash_appName));

        // Advances the main looper 1500 ms so the splash's delayed hand-off to the next screen has
        // run before it is checked.
        idle(1500);
        GuideActivity guide = next(splash, GuideActivity.class);

        // a tap records this version and goes on to the welcome screen
        click(guide, R.id.ll_guide_one);
        WelcomeActivity welcome = next(guide, WelcomeActivity.class);
        assertNotNull(welcome.findViewById(R.id.btn_welcome_login));
        assertNotNull(welcome.findViewById(R.id.btn_welcome_register));

        // the version is seen now: the next launch skips the guide
        SplashActivity again = open(SplashActivity.class);
        idle(1500);
        // On the second launch the guide still opens, but it hands on to the welcome screen
        // without the tap the first launch needed.
        GuideActivity skipped = next(again, GuideActivity.class);
        next(skipped, WelcomeActivity.class);
    }

    @Test
    public void loggedInLaunchGoesToMainWhichChecksForUpdates() throws Exception {
        signIn(ZHANG_SAN);
        SplashActivity splash = open(SplashActivity.class);
        idle(1500);
        // peekNextStartedActivity reads the intent without taking it, so next can still consume it
        // below; the splash asks the main screen to check for a new version.
        assertTrue(Shadows.shadowOf(splash).peekNextStartedActivity()
                .getBooleanExtra(SplashActivity.EXTRA_IS_NEED_CHECK_VERSION, false));
        MainActivity main = next(splash, MainActivity.class);
        // The splash finishes itself, so going back from the main screen does not return to it.
        assertTrue(splash.isFinishing());

        // the update check (Umeng stand-in) answers "no update": once the tabs' loading is done,
        // no dialog is showing and nothing was toasted
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(toast());
        assertFalse(main.isFinishing());
    }
}
