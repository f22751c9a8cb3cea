/*
 * Reversibly scrambles strings: UTF-8 bytes are XOR-ed with a repeating key and carried as Base64,
 * and applying the same XOR again undoes it.
 */
package com.quaranor.laiqiang.util;

import java.nio.charset.StandardCharsets;

/**
 * 本地保存的字符串的简单加密（可还原）
 */
public class SimpleEncrypt {

    private static final byte[] KEY = "quaranor".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String str) {
        return android.util.Base64.encodeToString(xor(str.getBytes(StandardCharsets.UTF_8)),
                android.util.Base64.NO_WRAP);
    }

    public static String decrypt(String str) {
        return new String(xor(Base64.decode(str)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // Byte i uses key byte i mod 8, so byte 9 pairs with key byte 1.
            data[i] ^= KEY[i % KEY.length];
        }
        return data;
    }
}
