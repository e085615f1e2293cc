package zuo.biao.library.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 text helpers.
 */
public class Base64Utils {

    /**
     * The UTF-8 text that a Base64 string stands for; null gives "".
     */
    public static String base64Decode(String s) {
        if (s == null) {
            return "";
        }
        return new String(Base64.decode(s, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

}
