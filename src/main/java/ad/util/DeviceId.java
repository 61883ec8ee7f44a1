/*
 * Derives a persistent device identifier. A static initializer joins OS build fields, supported
 * ABIs and hardware properties into one comma-separated string. getUuid appends the Android ID,
 * the 12/24-hour setting and an install time, hashes the result with MD5, formats it as a dashed
 * UUID-style string and stores it in preferences. getDeviceId returns the MD5 of that stored
 * value, and once it is stored the UUID is read back instead of recomputed.
 */
package ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceId {
    static String buildInfo;

    static {
        buildInfo = Build.VERSION.CODENAME + "," + Build.VERSION.INCREMENTAL + "," +
                Build.VERSION.RELEASE + "," + Build.VERSION.SDK + "," +
                Build.VERSION.SDK_INT + ",";

        // ABI lists exist only from API 21; an empty list, or the whole block below API 21, adds
        // the placeholder unkonwn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Build.SUPPORTED_32_BIT_ABIS
            if (Build.SUPPORTED_32_BIT_ABIS.length == 0) {
                buildInfo += "unkonwn,";
            } else {
                for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
                    buildInfo += Build.SUPPORTED_32_BIT_ABIS[i] + ",";
                }
            }
            if (Build.SUPPORTED_64_BIT_ABIS.length == 0) {
                buildInfo += "unkonwn,";
            } else {
                for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
                    buildInfo += Build.SUPPORTED_64_BIT_ABIS[i] + ",";
                }
            }
            if (Build.SUPPORTED_ABIS.length == 0) {
                buildInfo += "unkonwn,";
            } else {
                for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                    buildInfo += Build.SUPPORTED_ABIS[i] + ",";
                }
            }
        } else {
            buildInfo += "unkonwn,";
        }

        // The security patch and base OS fields exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buildInfo = buildInfo + Build.VERSION.SECURITY_PATCH + ",";
            buildInfo += Build.VERSION.BASE_OS + ",";
        } else {
            buildInfo += "unkonwn,";
        }

        buildInfo = buildInfo + Build.TIME + "," + Build.SERIAL
                + "," + Build.getRadioVersion() + "," + Build.BOOTLOADER + ","
                + Build.FINGERPRINT + "," + Build.HARDWARE + "," + Build.BOARD + ","
                + Build.BRAND + "," + Build.CPU_ABI + "," + Build.CPU_ABI2 + ","
                + Build.DEVICE + "," + Build.HOST + "," + Build.ID + "," + Build.MANUFACTURER + ","
                + Build.MODEL + "," + Build.PRODUCT + "," + Build.TAGS + "," + Build.TYPE + ","
                + Build.USER + "," + Build.DISPLAY + ",";
    }

    /**
     * The first install time of the com.android.phone package is an extra input; if that package
     * is absent, the input stays empty.
     */
    public static String getDeviceId(Context context) {
        String firstInstallTime = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager().getPackageInfo("com.android.phone",
                            0);
            firstInstallTime = packageInfo.firstInstallTime + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The result is the lowercase 32-hex MD5 of the dashed UUID, so it changes only if the
        // stored UUID changes.
        return Md5Util.md5Hex(getUuid(context, firstInstallTime));
    }

    public static String getUuid(Context context, String firstInstallTime) {
        String uuid = PrefsStore.readPref(context, "uuid", "empty");
        // The default value empty marks a missing entry. The UUID is computed and written only in
        // that case, so firstInstallTime matters only on that first call.
        if (uuid.trim().equals("empty")) {
            String rawID = buildInfo + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "," + Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24) + "," + firstInstallTime;
            String md5 = hashString(rawID);
            // Splits the 32 hex digits at 8, 12, 16 and 20, giving groups of 8, 4, 4, 4 and 12 and
            // a 36-character result.
            uuid = md5.substring(0, 8) + "-" + md5.substring(8, 12) + "-"
                    + md5.substring(12, 16) + "-" + md5.substring(16, 20) + "-"
                    + md5.substring(20);
            PrefsStore.writePref(context, "uuid", uuid);
        }
        return uuid;
    }

    /**
     * Hex encoding with uppercase digits; it returns null if hashing throws.
     */
    private static String md5HexUpper(String input) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        String ret = null;
        try {
            byte[] bt = input.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(bt);
            bt = mdInst.digest();
            int j = bt.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bt[i];
                // The byte is sign-extended to int, so >>> 4 followed by & 0xf isolates the high
                // nibble: byte -1 (0xFF) gives 15, digit F.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            ret = new String(str);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        try {
            String s;
            for (int i = 0; i < buffer.length; i++) {
                // Masking with 0xFF makes negative bytes positive, and single digits are
                // zero-padded: byte 10 gives a, written as 0a.
                s = Integer.toHexString(0xFF & buffer[i]);
                sb.append(s.length() == 1 ? "0" + s : s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String hashString(String in) {
        String digest = "";
        // From API 26 the digest is lowercase hex via toHex. On older versions, or if that path
        // throws, md5HexUpper gives uppercase, so the letter case of the stored UUID depends on
        // the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                byte[] bytes = in.getBytes();
                digest = toHex(m.digest(bytes));
            } catch (Exception e) {
                digest = md5HexUpper(in);
                e.printStackTrace();
            }
        } else {
            digest = md5HexUpper(in);
        }
        return digest;
    }
}
