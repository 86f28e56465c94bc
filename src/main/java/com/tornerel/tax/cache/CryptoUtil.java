/*
 * Decodes the Base64 text, splits off the leading IV, and AES/CBC-decrypts the rest with the
 * SHA-256 key derived from the passed string, returning UTF-8 text.
 */
package com.tornerel.tax.cache;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * CacheCipher 的逆运算
 */
public class CryptoUtil {
    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(CacheCipher.TRANSFORMATION);
        // key.getBytes() uses the platform default charset, which on Android is UTF-8. If the
        // charset differed, the derived key would not match.
        cipher.init(Cipher.DECRYPT_MODE, CacheCipher.createKey(key.getBytes()),
                new IvParameterSpec(data, 0, CacheCipher.IV_LENGTH));
        // Input shorter than 16 bytes after decoding makes IvParameterSpec throw. A ciphertext
        // that is not a whole number of blocks makes doFinal throw.
        byte[] plain = cipher.doFinal(data, CacheCipher.IV_LENGTH, data.length - CacheCipher.IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
