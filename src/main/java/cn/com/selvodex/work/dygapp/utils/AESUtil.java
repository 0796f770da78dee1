/*
 * Encrypts and decrypts UTF-8 text with AES under a key string, writing and reading single-line
 * Base64. Both directions build their Cipher through the same helper, so a given key string always
 * yields the same key bytes.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密文为Base64字符串
 */
public class AESUtil {

    public static String encryptAES(String content, String key) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, and decryptAES decodes with the same flag.
            // Example: 5 bytes of text pad to one 16-byte block, which gives 24 Base64 characters.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors become unchecked, so callers see an IllegalStateException, for
            // example a padding failure after a wrong key on decrypt.
            throw new IllegalStateException(e);
        }
    }

    public static String decryptAES(String content, String key) {
        try {
            // Input that is not valid Base64 throws IllegalArgumentException from decode, which is
            // not caught here.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new Cipher for each call. Example: key "abc" gives 3 bytes plus 13 zero bytes. A
     * key longer than 16 bytes keeps only its first 16, so two keys that share those bytes act the
     * same. Sixteen bytes means AES-128.
     */
    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // 密钥按UTF-8取16字节，不足补0
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
