package com.quararo.androidproperty.utils;

/**
 * The hex encoding of request values. It is the same as zuo.biao.library.util.CodeUtils, to which
 * it hands over, so both give one text for one value.
 */
public class CodeUtils {

    /**
     * The UTF-8 bytes of the text, two hex digits each; null and "" give "".
     */
    public static String StringToHexString(String s) {
        return zuo.biao.library.util.CodeUtils.StringToHexString(s);
    }
}
