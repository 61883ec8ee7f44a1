/*
 * Uses the SDK the way a host app does, against the local HTTPS server, and prints the init
 * outcome, the chosen env and the channels of one position. The app id, ad type, position id and
 * condition file name come from system properties with defaults, so one run can target any config
 * the server holds.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ad.net.AdRequestManager;
import com.elvatix.adunion.config.ConfigApi;
import com.elvatix.adunion.core.SdkSettings;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.model.AdPosition;
import com.elvatix.adunion.model.ChannelItem;
import com.elvatix.adunion.stats.StatHeartbeat;
import com.elvatix.adunion.stats.StatReporter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as a host app uses it, against the stand-in of stubs/ (start it first, see README):
 * mvn -q test -Dtest=SdkExample [-DappId=..] [-DadType=banner] [-DposId=12] [-Dcondition=..]
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        String appId = System.getProperty("appId", "demo-app");
        String adType = System.getProperty("adType", "banner");
        String posId = System.getProperty("posId", "12");
        Application app = RuntimeEnvironment.getApplication();
        // The condition file a tester puts in the app's files dir picks the env (stubs/config's env.json).
        new File(app.getFilesDir(), System.getProperty("condition", "adunion_env_test")).createNewFile();

        // The context must be set first, because the stores open files under its files dir.
        // AdRequestManager and the heartbeat are initialised before initAd, which sends the
        // requests.
        SdkSettings.setContext(app);
        AdRequestManager.getInstance().init(app);
        StatHeartbeat.getInstance().init(app);

        final String[] result = new String[1];
        ConfigApi.initAd(appId, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                result[0] = "onSucceed";
            }

            @Override
            public void onFailed(String message) {
                result[0] = "onFailed: " + message;
            }
        });
        // Waits up to 300 rounds of 100 ms, about 30 s, running the main looper each round, since
        // the listener is called there.
        for (int i = 0; i < 300 && result[0] == null; i++) {
            idle(1);
        }
        System.out.println(result[0] == null ? "no answer from the SDK" : result[0]);
        System.out.println("env: " + SdkSettings.getEnv());

        AdPosition position = ConfigApi.getAdPosition(adType, posId);
        if (position == null) {
            System.out.println("no position " + adType + "_" + posId + " in the config");
        } else {
            System.out.println("position " + adType + "_" + position.posId + ":");
            for (ChannelItem item : position.channels) {
                System.out.println("  channel " + item.channel + ", channelPosId " + item.channelPosId
                        + ", placement " + item.channelPlacementId + ", timeLimit " + item.timeLimit);
            }
            // Show and click stats go out for the position's first channel only.
            StatReporter.reportShow(position.channels.get(0), adType);
            StatReporter.reportClick(position.channels.get(0), adType);
        }
        // Lets the stat requests go out before the process ends.
        idle(20);
    }

    private static void idle(int tenthsOfSeconds) throws InterruptedException {
        // Each round runs all due main-looper work, then sleeps a tenth of a second so that
        // replies can arrive.
        for (int i = 0; i < tenthsOfSeconds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
