package ad.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Define an logger util in 4399adunion-sdk
 */
public class Logger {

    /**
     * Sdk debugger logger switch
     */
    private static boolean enabled = true;

    /**
     * Messages are suppressed when the logger is disabled or the message is empty. The tag gets an
     * "AdUnion_" prefix.
     */
    public static void logInfo(String TAG,String msg){
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i("AdUnion_"+TAG, msg);
        }
    }

    public static void setEnabled(boolean enabled){
        Logger.enabled = enabled;
    }

    /**
     * Joins the messages with " - " and adds no separator after the last one. For example
     * ("a","b") logs "log start --> a - b<-- log end ". This ignores the enabled switch.
     */
    public static void logChain(String... msgs) {
        StringBuilder stringBuilder = new StringBuilder("log start --> ");
        for (int i = 0; i < msgs.length; i++) {
            stringBuilder.append(msgs[i]);
            if (i == msgs.length - 1) {
                break;
            }
            stringBuilder.append(" - ");
        }
        Log.i("mob4399", stringBuilder.append("<-- log end ").toString());
    }

    /**
     * Logger util, print the msg to be readable
     *
     * @param TAG tag
     * @param msg msg
     */
    public static void logMessage(String TAG, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i("AdUnion_"+TAG, msg);
        }
    }
}
