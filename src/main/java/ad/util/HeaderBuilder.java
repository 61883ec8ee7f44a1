/*
 * Builds the headers for ad requests: a semicolon-separated User-Agent made of platform,
 * brand_model, OS release, screen width*height and SDK name/version, plus the device id under the
 * key di.
 */
package ad.util;

import android.content.Context;
import android.os.Build;

import com.elvatix.adunion.core.SdkSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头构造类
 */
public class HeaderBuilder {

    public static Map<String, String> buildHeaders(Context context) {
        String model = Build.BRAND + "_" + Build.MODEL;
        String dpi = ScreenUtil.getScreenWidth(context) + "*" + ScreenUtil.getScreenHeight(context);
        String os = Build.VERSION.RELEASE;
        String sdk = "AdUnion4399" + "/" + SdkSettings.getSdkVersion();

        Map<String, String> headers = new HashMap<>();
        String userAgent = "Android" + ";"
                + model + ";"
                + os + ";"
                + dpi + ";"
                + sdk;
        headers.put("User-Agent", userAgent);
        //获取唯一id
        headers.put("di", DeviceId.getDeviceId(context));
        // The device id is computed a second time for logging; it comes from the stored UUID, so
        // both calls return the same value.
        Logger.logInfo("SDK",DeviceId.getDeviceId(context));
        return headers;
    }
}
