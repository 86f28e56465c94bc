/*
 * A single static decrypt that forwards to AdData2.Decryptor; its output is identical to the other
 * entry points.
 */
package com.tornerel.tax.crypto;

import com.tornerel.tax.AdData2;

/**
 * 隐藏字符串, 见 AdData2.Decryptor
 */
public class Decryptor {
    public static String decrypt(byte[] data, byte[] key) {
        return AdData2.Decryptor.decrypt(data, key);
    }
}
