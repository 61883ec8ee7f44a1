/*
 * Drives the stat heartbeat through an activity's life and counts beats from its log lines. Time
 * on the main looper is advanced with idleFor, so the 900 s period needs no real waiting. The test
 * checks that beats come only while an activity is in the foreground, and that they end once the
 * last activity is destroyed.
 */
package com.elvatix.adunion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;

import ad.net.AdRequestManager;
import com.elvatix.adunion.core.SdkSettings;
import com.elvatix.adunion.stats.StatHeartbeat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private static int beats() {
        // Each heartbeat logs one such line under the AdUnion_a tag, so the number of lines is the
        // number of beats so far.
        return ShadowLog.getLogsForTag("AdUnion_a").stream().filter(l -> l.msg.equals("do stat heart")).mapToInt(l -> 1).sum();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void beatsEvery900sInForegroundOnly() {
        Application app = RuntimeEnvironment.getApplication();
        SdkSettings.setContext(app);
        AdRequestManager.getInstance().init(app);
        StatHeartbeat heartbeat = StatHeartbeat.getInstance();
        heartbeat.stop(); // the singleton may have been started by another test in this process
        heartbeat.init(app);
        // setup creates, starts and resumes the activity, so the app is in the foreground when
        // start is called.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        heartbeat.start();

        // The first beat falls at 900 s: there is none after 890 s and one after 10 s more.
        advance(890);
        assertEquals(0, beats());
        advance(10);
        assertEquals(1, beats());

        // Turning the screen recreates the activity; the app stays in the foreground.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.configurationChange(turned);
        advance(900);
        assertEquals("still beating after a turn", 2, beats());

        // The app goes to the background and comes back at once: still one beat each 900 s.
        activity.pause().stop();
        activity.restart().resume();
        advance(900);
        assertEquals(3, beats());

        // A 3600 s stretch in the background, four periods long, adds no beat, and a full 900 s
        // after resuming adds exactly one.
        activity.pause().stop();
        advance(3600);
        assertEquals("no beat while paused", 3, beats());
        activity.restart().resume();
        advance(900);
        assertEquals(4, beats());

        activity.pause().stop().destroy();
        Robolectric.buildActivity(Activity.class).setup(); // no resume until a config load starts it
        advance(3600);
        assertEquals("stopped when the last activity is destroyed", 4, beats());
    }
}
