package zuo.biao.library.util;

import java.nio.charset.Charset;

/**
 * The hex encoding of request values.
 */
public class CodeUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The UTF-8 bytes of the text, two lower-case hex digits each; null and "" give "".
     */
    public static String StringToHexString(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }

}
