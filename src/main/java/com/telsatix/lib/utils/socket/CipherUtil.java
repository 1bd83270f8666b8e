/*
 * AES helpers that turn text into Base64 ciphertext and back, keyed by the raw bytes of a password
 * string. encryptStr wraps encrypt's bytes in Base64. decrypt, and decryptBase64, which only
 * delegates to it, reverse this: they expect Base64 input and return UTF-8 text. Failures are
 * printed and reported as a null result rather than thrown.
 */
package com.telsatix.lib.utils.socket;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    // 加密
    public static byte[] encrypt(String plainText, String key) {
        byte[] encrypted = null;
        try {
            // The key bytes are used directly, so AES needs them to be 16, 24 or 32 bytes long.
            // Any other length raises InvalidKeyException, which is caught, and the method returns
            // null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            // Only the algorithm is named, so the provider's default mode and padding apply, and
            // decrypt must use the same string.
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(plainText.getBytes());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    // 加密
    public static String encryptStr(String content, String password) {
        byte[] encrypted = encrypt(content, password);
        return encrypted == null ? null : Base64.encode(encrypted);
    }

    // 解密
    public static String decryptBase64(String content, String password) {
        return decrypt(content, password);
    }

    // 解密
    public static String decrypt(String enc, String key) {
        String str = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            byte[] b = cipher.doFinal(Base64.decode(enc));
            str = new String(b,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
