package com.vellero.bb;

import android.os.Looper;
import android.widget.TextView;

import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.other.GuideActivity;
import com.vellero.bb.ui.activity.other.SplashActivity;
import com.vellero.bb.ui.activity.other.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsSplashThenGuideThenWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("V1.0.2", ((TextView) splash.findViewById(R.id.tv_splash_version)).getText().toString());
        assertEquals(splash.getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.tv_splash_appName)).getText().toString());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        GuideActivity guide = Backend.next(splash, GuideActivity.class);

        // a tap records this version and goes on to the welcome screen
        guide.findViewById(R.id.ll_guide_one).performClick();
        WelcomeActivity welcome = Backend.next(guide, WelcomeActivity.class);
        assertNotNull(welcome.findViewById(R.id.btn_welcome_login));
        assertNotNull(welcome.findViewById(R.id.btn_welcome_register));

        // the version is seen now: the next launch skips the guide
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        GuideActivity skipped = Backend.next(again, GuideActivity.class);
        Backend.next(skipped, WelcomeActivity.class);
    }

    @Test
    public void loggedInLaunchGoesToMainWhichChecksForUpdates() throws Exception {
        Backend.signIn("13800000001", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(Shadows.shadowOf(splash).peekNextStartedActivity()
                .getBooleanExtra(SplashActivity.EXTRA_IS_NEED_CHECK_VERSION, false));
        MainActivity main = Backend.next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        // the update check (Umeng stand-in) answers "no update": once the tabs' loading is done,
        // no dialog is showing and nothing was toasted
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
