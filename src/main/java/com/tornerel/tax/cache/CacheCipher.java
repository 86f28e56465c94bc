/*
 * encrypt and encode form the write side of the cache format. CryptoUtil.decrypt reverses them by
 * reading the first IV_LENGTH bytes as the IV.
 */
package com.tornerel.tax.cache;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置缓存文件的加密: AES/CBC, 密钥取自 SHA-256, 输出 IV + 密文, 再 Base64 编码
 */
public class CacheCipher {
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final int IV_LENGTH = 16;

    /**
     * SHA-256 always yields 32 bytes, so key input of any length becomes an AES-256 key.
     */
    public static SecretKeySpec createKey(byte[] key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
    }

    public static byte[] encrypt(SecretKeySpec key, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on every call means encrypting the same data twice gives different
        // output. The IV is stored in the clear so that decryption can recover it.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // Output layout is the 16 IV bytes followed by the ciphertext. PKCS5 padding rounds up to
        // whole 16-byte blocks, so 20 input bytes give 32 ciphertext bytes and a 48-byte result.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    /**
     * NO_WRAP keeps the Base64 text on one line, matching the NO_WRAP decode in CryptoUtil.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
