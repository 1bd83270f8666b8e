/*
 * Text helpers: a SHA-256 digest in hex, and a Base64 pair over UTF-8 on one line with no key, so
 * decryptWithBase64 undoes encryptWithBase64.
 */
package com.telsatix.lib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtil {

    /**
     * SHA-256 of the text's UTF-8 bytes, in lower-case hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x gives two digits; e.g. byte
                // -1 gives "ff" and byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this should not happen; rethrowing it
            // unchecked spares callers a catch.
            throw new IllegalStateException(e);
        }
    }

    public static String encryptWithBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decryptWithBase64(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
