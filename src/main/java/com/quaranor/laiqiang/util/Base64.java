/*
 * Decodes with Android's DEFAULT flags, which accept line breaks in the input.
 */
package com.quaranor.laiqiang.util;

public class Base64 {

    /**
     * 将Base64字符串转换成二进制
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
