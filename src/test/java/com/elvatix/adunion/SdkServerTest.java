/*
 * Runs the SDK's network jobs against the HTTPS server in stubs/AdServer.java, started once per
 * class as a separate JVM with target/adserver-test as its data directory. Each test shapes the
 * answers by writing JSON files under service/sdk/config. It then checks the SDK's callbacks, its
 * stores, and the lines the server appends to requests.log.
 */
package com.elvatix.adunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import ad.cache.CacheStore;
import ad.net.AdCallback;
import ad.net.AdRequestManager;
import ad.net.AdStringRequest;
import ad.net.DelegatingTrustManager;
import ad.util.DeviceId;
import com.android.volley.VolleyError;
import com.elvatix.adunion.config.ConfigApi;
import com.elvatix.adunion.core.SdkSettings;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.model.AdPosition;
import com.elvatix.adunion.model.ChannelItem;
import com.elvatix.adunion.model.PlatformConfig;
import com.elvatix.adunion.stats.StatHeartbeat;
import com.elvatix.adunion.stats.StatReporter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs that go over the network, against the stand-in of stubs/ in its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServerTest {
    private static final Path DIR = Paths.get("target/adserver-test");
    private static final Path CONFIG = DIR.resolve("service/sdk/config");
    private static Process server;

    private Application app;
    private String result;

    @BeforeClass
    public static void startServer() throws Exception {
        Files.createDirectories(CONFIG);
        // A log left from an earlier run would let awaitRequest match stale lines, so it is
        // removed before the server starts.
        Files.deleteIfExists(DIR.resolve("requests.log"));
        File out = DIR.resolve("server.out").toFile();
        // Runs the server's source file directly with this JDK's java launcher and merges stderr
        // into server.out, so a failed start can be reported.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/AdServer.java", DIR.toString()).redirectErrorStream(true).redirectOutput(out).start();
        // Polls up to 600 times, every 100 ms, for about 60 s in all, waiting for the listening
        // line. A dead process ends the wait early, and the class then fails with the server's
        // output.
        for (int i = 0; i < 600; i++) {
            if (new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("listening")) {
                return;
            }
            if (!server.isAlive()) {
                break;
            }
            Thread.sleep(100);
        }
        fail("the stand-in did not start: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void hostAppStarts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkSettings.setContext(app);
        AdRequestManager.getInstance().init(app);
        StatHeartbeat.getInstance().init(app);
        // Three envs, each tied to a condition. The first env whose condition file exists in the
        // files dir is chosen, as the first test shows.
        serve("env", "{\"code\":10000,\"data\":[{\"env\":\"2\",\"condition\":\"env_a\"},"
                + "{\"env\":\"3\",\"condition\":\"env_b\"},{\"env\":\"4\",\"condition\":\"env_c\"}]}");
        // A success code with channel 1's app id and banner position 12 holding two channels, the
        // second without a timeLimit. Both files are rewritten before each test, so a test that
        // changes them does not affect the next one.
        serve("home", "{\"code\":10000,\"message\":\"ok\",\"data\":{\"channels\":{\"1\":{\"channelAppId\":\"a1\"}},"
                + "\"adInfo\":{\"banner\":{\"12\":[{\"channel\":\"1\",\"channelPosId\":\"c1\",\"timeLimit\":30},"
                + "{\"channel\":\"5\",\"channelPosId\":\"c5\"}]}}}}");
    }

    private static void serve(String name, String body) throws Exception {
        Files.write(CONFIG.resolve(name + ".json"), body.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> requests(String part) throws Exception {
        Path log = DIR.resolve("requests.log");
        // Before the first request the log does not exist yet, which counts as no matches.
        if (!Files.exists(log)) {
            return new ArrayList<>();
        }
        return Files.readAllLines(log).stream().filter(l -> l.contains(part)).collect(Collectors.toList());
    }

    /** Waits until the stand-in has got a request containing part, and returns the newest. */
    private static String awaitRequest(String part) throws Exception {
        // Up to 100 polls, 100 ms apart, for about 10 s. The log is never cleared between tests,
        // so the newest matching line is returned rather than one from an earlier test.
        for (int i = 0; i < 100; i++) {
            List<String> found = requests(part);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request with " + part);
    }

    private String initAd(String appId) throws Exception {
        // Cleared first so that the answer of an earlier call is not taken for this one. If no
        // callback comes within the wait, null is returned.
        result = null;
        ConfigApi.initAd(appId, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                result = "onSucceed";
            }

            @Override
            public void onFailed(String message) {
                result = "onFailed: " + message;
            }
        });
        idleUntil(() -> result != null);
        return result;
    }

    /** Runs the main looper, where the SDK's callbacks arrive, until done or 10 s have passed. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idling plus a 50 ms sleep, about 10 s in all. The sleep gives the
        // network side time to answer between rounds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A callback that puts the body, or "error", in answers[index]. */
    private static AdCallback<String> answerInto(final String[] answers, final int index) {
        return new AdCallback<String>() {
            @Override
            public void onResponse(String response) {
                answers[index] = response;
            }

            @Override
            public void onError(VolleyError error) {
                answers[index] = "error";
            }
        };
    }

    @Test
    public void initLoadsConfigWithFirstMatchingEnv() throws Exception {
        // With env_b and env_c present but not env_a, env_b is the first match in the env list, so
        // env 3 is expected rather than 4.
        new File(app.getFilesDir(), "env_b").createNewFile();
        new File(app.getFilesDir(), "env_c").createNewFile();

        assertEquals("onSucceed", initAd("app1"));
        assertEquals("3", SdkSettings.getEnv());
        String di = DeviceId.getDeviceId(app);
        // endsWith skips the Host at the start of the log line. The config request carries the app
        // id, the package, the env and the SDK version, and its di header equals the device id.
        assertTrue(awaitRequest("app_id=app1&").endsWith(
                "/service/sdk/config/home?app_id=app1&pkg=" + app.getPackageName() + "&env=3&ver=1.4.2 di=" + di));
        assertTrue(awaitRequest("type=1&appId=app1").endsWith(
                "/mobile-union/device.log?type=1&appId=app1&env=3&device=" + di + " di=" + di));
        awaitRequest("type=2&appId=app1&env=3&device=" + di);

        AdPosition position = ConfigApi.getAdPosition("banner", "12");
        assertEquals("12", position.posId);
        assertEquals(2, position.channels.size());
        ChannelItem first = position.channels.get(0);
        // The item's posId comes from the position key 12, since the JSON item has none.
        assertEquals("1 c1 12 30", first.channel + " " + first.channelPosId + " " + first.posId + " " + first.timeLimit);
        assertEquals("c5", position.channels.get(1).channelPosId);
        // The persistent store holds the whole position too, for a new process.
        AdPosition stored = (AdPosition) CacheStore.open("adpos").get("banner_12", null);
        assertEquals(2, stored.channels.size());
        assertEquals("a1", ((PlatformConfig) CacheStore.open("platform").get("1", null)).appId);
        assertNull(ConfigApi.getAdPosition("banner", "99"));
        assertNull(ConfigApi.getAdPosition("video", "12"));
    }

    @Test
    public void positionComesFromStoreWhenMemoryLacksIt() {
        List<ChannelItem> channels = new ArrayList<>();
        channels.add(new ChannelItem("6", "k6", "77", "", 0));
        // This test loads no config, so a hit can only come from the adpos store entry written
        // here under the adType_posId key.
        CacheStore.open("adpos").edit().put("native_77", new AdPosition("77", channels)).apply();

        AdPosition position = ConfigApi.getAdPosition("native", "77");
        assertEquals("k6", position.channels.get(0).channelPosId);
    }

    @Test
    public void initFailureKeepsConfigInForce() throws Exception {
        assertEquals("onSucceed", initAd("app2"));

        // A non-success code passes the server's message to onFailed, and the config loaded before
        // stays in use.
        serve("home", "{\"code\":20001,\"message\":\"app closed\",\"data\":{}}");
        assertEquals("onFailed: app closed", initAd("app2"));
        assertEquals("c1", ConfigApi.getAdPosition("banner", "12").channels.get(0).channelPosId);

        // A body that is not JSON gives the generic failure message.
        serve("home", "<html>busy</html>");
        assertEquals("onFailed: SDK init failed", initAd("app2"));
        assertEquals("c1", ConfigApi.getAdPosition("banner", "12").channels.get(0).channelPosId);
    }

    @Test
    public void failedEnvRequestEndsInit() throws Exception {
        // Without the env file the env request gets a 404. hostAppStarts writes the file again
        // before the next test.
        Files.delete(CONFIG.resolve("env.json"));

        assertTrue(initAd("app3").startsWith("onFailed"));
        // Confirms that init reached the server for the env before failing, then that no config
        // request with this app id was ever logged.
        awaitRequest("/service/sdk/config/env");
        assertTrue(requests("app_id=app3").isEmpty());
    }

    @Test
    public void eventStatsNameChannelAndSource() throws Exception {
        SdkSettings.setAppId("app4");
        ChannelItem item = new ChannelItem("5", "c5", "21", "", 0);

        // A null channel item makes reportEvent send nothing, while each of the five calls after
        // it sends one media.log request.
        StatReporter.reportEvent(null, "banner", "show");
        StatReporter.reportRequest(item, "interstitial");
        StatReporter.reportShow(item, "interstitial");
        StatReporter.reportClick(item, "interstitial");
        StatReporter.reportVideoIncomplete(item, "interstitial");
        StatReporter.reportVideoError(item, "interstitial");

        String query = "/mobile_union/media.log?appId=app4&adType=interstitial&channel=5&posId=21&cPosId=c5&version=V1.4.2&source=";
        for (String source : new String[]{"req", "show", "click", "video_not_complete", "video_error"}) {
            // The trailing space matches the gap before di= in the log line, so env must be the
            // last query parameter.
            awaitRequest(query + source + "&env=" + SdkSettings.getEnv() + " ");
        }
        assertTrue("a null channel sends nothing", requests("adType=banner").isEmpty());
    }

    @Test
    public void requestsCarrySdkHeadersAndUtf8Bodies() throws Exception {
        serve("text", "{\"name\":\"广告\"}");
        final String[] answers = new String[2];
        AdRequestManager.getInstance().addRequest("https://union.adsdk.example/service/sdk/config/text", answerInto(answers, 0));
        // The missing path gets a 404 from the server, which reaches the callback as onError.
        AdRequestManager.getInstance().addRequest("https://union.adsdk.example/missing", answerInto(answers, 1));
        idleUntil(() -> answers[0] != null && answers[1] != null);
        // The non-ASCII body arrives unchanged, so the response is decoded as UTF-8.
        assertEquals("{\"name\":\"广告\"}", answers[0]);
        assertEquals("error", answers[1]);
        assertTrue(awaitRequest("/config/text").endsWith(" di=" + DeviceId.getDeviceId(app)));

        Map<String, String> headers = new AdStringRequest("https://union.adsdk.example/", null, null).getHeaders();
        // The User-Agent is made of the platform, brand_model, the OS release, width*height in
        // pixels and the SDK tag, separated by semicolons.
        assertEquals("Android;" + Build.BRAND + "_" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + app.getResources().getDisplayMetrics().widthPixels + "*"
                + app.getResources().getDisplayMetrics().heightPixels + ";AdUnion4399/1.4.2", headers.get("User-Agent"));
    }

    @Test
    public void serverCertificatesOutsideTheTrustStoreAreRefused() throws Exception {
        // The tests' trust store holds only the stand-in's certificate, so the JDK's CAs are unknown.
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            // A null password loads the JDK's CA store without an integrity check. Any one of its
            // certificates serves as a well-known CA that the trust manager must refuse.
            cacerts.load(in, null);
        }
        X509Certificate ca = (X509Certificate) cacerts.getCertificate(cacerts.aliases().nextElement());
        try {
            new DelegatingTrustManager().checkServerTrusted(new X509Certificate[]{ca}, "RSA");
            fail("an unknown certificate was trusted");
        } catch (CertificateException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
