package com.vellero.bb;

import android.os.Looper;
import android.widget.TextView;

import com.vellero.bb.ui.activity.other.GuideActivity;
import com.vellero.bb.ui.activity.other.SplashActivity;
import com.vellero.bb.ui.activity.other.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
}
