/*
 * Computes the lowercase 32-character hexadecimal MD5 of a string's bytes in the platform default
 * charset.
 */
package ad.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密，小写形式
 *
 */
public class Md5Util {

    /**
     * 32位md5加密
     */
    public static String md5Hex(String message) {
        // Null or empty input returns an empty string rather than the digest of zero bytes.
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bArray = md.digest(message.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bArray) {
                // 0xFF & b maps a negative byte into 0–255: byte -16 gives f0, and byte 5 gives 5,
                // padded to 05.
                String sTemp = Integer.toHexString(0xFF & b);

                if (sTemp.length() == 1) sTemp = "0" + sTemp;
                sb.append(sTemp);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

}
