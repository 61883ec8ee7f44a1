/*
 * Checks the SDK's small helpers on Robolectric: how the device id is derived from its stored
 * seed, logging gated by tags and switches, precondition messages, query strings, channel names,
 * class lookup and a time-window throttle. Log output is read back per tag through ShadowLog.
 */
package com.elvatix.adunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Log;

import ad.util.AdLog;
import ad.util.ClassUtil;
import ad.util.DeviceId;
import ad.util.Logger;
import ad.util.Md5Util;
import ad.util.Preconditions;
import ad.util.PrefsStore;
import ad.util.QueryBuilder;
import com.elvatix.adunion.channel.ChannelNames;
import com.elvatix.adunion.model.ChannelItem;
import com.elvatix.adunion.throttle.RequestThrottle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static List<String> logs(String tag) {
        // Returns only the messages, in the order they were logged, so tests can index or print
        // them.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void deviceIdIsKeptInPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        String id = DeviceId.getDeviceId(app);
        // The id is 32 lowercase hex digits, is the same on a second call, and is the MD5 hex of
        // the stored uuid preference.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceId.getDeviceId(app));
        assertEquals(id, Md5Util.md5Hex(PrefsStore.readPref(app, "uuid", "none")));

        // Overwriting the preference changes the id on the next call, so the id is derived from
        // the stored seed each time rather than kept.
        PrefsStore.writePref(app, "uuid", "kept-uuid");
        assertEquals(Md5Util.md5Hex("kept-uuid"), DeviceId.getDeviceId(app));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc"));
        assertEquals("", Md5Util.md5Hex(""));
    }

    @Test
    public void logsFollowTheirSwitches() {
        ChannelItem item = new ChannelItem("3", "m3", "12", "", 0);
        AdLog.logLoadError("banner", 1, 0, item, "timeout");
        assertTrue("AU4399 logs only when its tag is loggable", logs("AU4399").isEmpty());

        // The tag is loggable from here on. The expected lines join the ad type, retry number,
        // index, a platform name mapped from channel id 3, both position ids and the error into
        // one message.
        ShadowLog.setLoggable("AU4399", Log.VERBOSE);
        AdLog.logLoadError("banner", 1, 0, item, "timeout");
        AdLog.logLoadSuccess("banner", item);
        AdLog.logTagged("STAT", "");
        AdLog.logTagged("STAT", "ok");
        assertEquals("banner load error,retryNumber=1,index=0,platform=MTG,auPosID=12,realPosId=m3, errorMessage=timeout",
                logs("AU4399").get(0));
        assertEquals("banner load success,platform=MTG,auPosID=12,realPosId=m3", logs("AU4399").get(1));
        assertEquals("[ok]", logs("AU4399_STAT").toString());

        Logger.logChain("a", "b");
        assertEquals("log start --> a - b<-- log end ", logs("mob4399").get(0));
        try {
            // Disabling hides both kinds of log. The finally block turns logging back on even if a
            // call throws, so later tests still see output.
            Logger.setEnabled(false);
            Logger.logInfo("T", "hidden");
            Logger.logMessage("T", "hidden");
        } finally {
            Logger.setEnabled(true);
        }
        Logger.logInfo("T", "");
        Logger.logMessage("T", "shown");
        // Only shown is logged, because empty messages, here and under the STAT tag above, add no
        // line.
        assertEquals("[shown]", logs("AdUnion_T").toString());
    }

    @Test
    public void checksThrowWithTheirMessage() {
        try {
            Preconditions.checkNotNull(null, "100% missing");
            fail();
        } catch (NullPointerException e) {
            assertEquals("a bad format falls back to the raw message", "100% missing", e.getMessage());
        }
        try {
            Preconditions.checkArgument(false, "bad size");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("bad size", e.getMessage());
        }
        Preconditions.checkNotNull("x", "unused");
        Preconditions.checkArgument(true, "unused");
        assertFalse(Preconditions.isNotNull(null));
    }

    @Test
    public void helpersHandleTheirEdges() {
        Map<String, String> args = new LinkedHashMap<>();
        // An empty map gives an empty string. Otherwise pairs are joined by & in the map's
        // iteration order, which LinkedHashMap keeps as insertion order.
        assertEquals("", QueryBuilder.toQueryString(args));
        args.put("a", "1");
        args.put("b", "2");
        assertEquals("a=1&b=2", QueryBuilder.toQueryString(args));

        assertEquals("TOUTIAO", ChannelNames.getChannelName("5"));
        // Unknown ids and null fall back to other, while every id from getChannelIds has a real
        // name.
        assertEquals("other", ChannelNames.getChannelName("2"));
        assertEquals("other", ChannelNames.getChannelName(null));
        for (String id : ChannelNames.getChannelIds()) {
            assertFalse(id, ChannelNames.getChannelName(id).equals("other"));
        }

        assertFalse(ClassUtil.isClassMissing("java.lang.String"));
        assertTrue(ClassUtil.isClassMissing("no.such.Clazz"));
    }

    /** A caller's throttle, as a host app writes one. */
    private static class ClickThrottle extends RequestThrottle {
        boolean throttled() {
            return isThrottled(300);
        }
    }

    @Test
    public void throttleAcceptsOneCallPerWindow() throws InterruptedException {
        // The first call opens a window and passes, and a second call right after is throttled.
        // After 350 ms, longer than the 300 given to isThrottled, the next call passes again and
        // opens a new window.
        ClickThrottle throttle = new ClickThrottle();
        assertFalse(throttle.throttled());
        assertTrue(throttle.throttled());
        Thread.sleep(350);
        assertFalse(throttle.throttled());
        assertTrue(throttle.throttled());
    }
}
