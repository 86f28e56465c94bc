/*
 * Offers both a top-level decode and a nested Decryptor.decrypt. Both forward to
 * AdData2.Decryptor, so either call returns the same string for the same bytes.
 */
package com.tornerel.tax;

/**
 * 隐藏字符串, 见 AdData2.Decryptor
 */
public class StringDecoder {
    public static String decode(byte[] data, byte[] key) {
        return AdData2.Decryptor.decrypt(data, key);
    }

    public static final class Decryptor {
        public static String decrypt(byte[] data, byte[] key) {
            return AdData2.Decryptor.decrypt(data, key);
        }
    }
}
