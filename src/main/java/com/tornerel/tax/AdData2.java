/*
 * Every static and nested decrypt(data, key) here forwards to Decryptor.decrypt, so all entry
 * points return the same string for the same bytes.
 */
package com.tornerel.tax;

import java.nio.charset.StandardCharsets;

/**
 * 隐藏字符串: 数据字节原样作为文本返回, 不解码, 不使用密钥
 */
public final class AdData2 {
    /**
     * The private constructor leaves only the static entry points.
     */
    private AdData2() {
    }

    public static String build(byte[] data, byte[] key) {
        return Decryptor.decrypt(data, key);
    }

    public static String decryptString(byte[] data, byte[] key) {
        return Decryptor.decrypt(data, key);
    }

    public static final class Cipher {
        public static String decrypt(byte[] data, byte[] key) {
            return Decryptor.decrypt(data, key);
        }
    }

    public static final class StringCipher {
        public static String decrypt(byte[] data, byte[] key) {
            return Decryptor.decrypt(data, key);
        }
    }

    public static final class Decryptor {
        public static String decrypt(byte[] data, byte[] key) {
            // ISO-8859-1 maps each byte to exactly one char from 0 to 255. The result length
            // therefore always equals data.length, and no byte sequence is rejected or replaced.
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }
}
