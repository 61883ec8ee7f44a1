/*
 * Debug logging helpers gated on the Android log level of one fixed base tag; the load-result
 * helpers format a channel item's platform name and ids into a single line.
 */
package ad.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.elvatix.adunion.channel.ChannelNames;
import com.elvatix.adunion.model.ChannelItem;

public class AdLog {

    //使用方法：在命令行终端输入adb shell，然后输入setprop log.tag.<tag> <level> 即可看到log了。

    @SuppressLint("LogTagMismatch")
    public static void logTagged(String tag, String msg) {
        // The check uses the unprefixed base tag rather than the prefixed one, so setting log.tag
        // for the base tag to VERBOSE enables all tagged output; empty messages are skipped.
        tag = "AU4399_" + tag;
        if (Log.isLoggable("AU4399", Log.VERBOSE) &&
                !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    @SuppressLint("LogTagMismatch")
    public static void log(String msg) {
        String tag = "AU4399";

        // Unless that property is set, isLoggable reports false for VERBOSE, so nothing is printed
        // by default.
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.d(tag, msg);
        }
    }

    /**
     * channelItem must be non-null; its channel number is mapped to a display name through
     * ChannelNames.
     */
    public static void logLoadError(String type, int retryNumber, int index, ChannelItem channelItem, String msg) {
        log(String.format("%s load error,retryNumber=%d,index=%d,platform=%s,auPosID=%s,realPosId=%s, errorMessage=%s",
                type,
                retryNumber,
                index,
                ChannelNames.getChannelName(channelItem.channel),
                channelItem.posId,
                channelItem.channelPosId,
                msg
        ));
    }

    public static void logLoadSuccess(String type, ChannelItem channelItem) {
        log(String.format("%s load success,platform=%s,auPosID=%s,realPosId=%s",
                type,
                ChannelNames.getChannelName(channelItem.channel),
                channelItem.posId,
                channelItem.channelPosId
        ));
    }
}
