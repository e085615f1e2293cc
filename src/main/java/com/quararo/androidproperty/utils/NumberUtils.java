package com.quararo.androidproperty.utils;

/**
 * Checks typed numbers.
 */
public class NumberUtils {

    /**
     * Whether the text is a plain non-negative number, whole or with decimals ("12", "12.50").
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
}
