package com.renladex.bike.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for the Bluetooth lock protocol. The lock key is the order's bikeKey, taken as its
 * ASCII bytes (16 characters for AES-128); frames are whole 16-byte blocks, so no padding is used.
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Throws InvalidKeyException when the key is not 16, 24 or 32 bytes long.
     */
    public static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return cipher.doFinal(data);
    }

    private static SecretKeySpec keyOf(String key) {
        // An empty key cannot make a SecretKeySpec; one zero byte lets Cipher.init report the bad
        // length as an InvalidKeyException like any other wrong length.
        byte[] bytes = key == null || key.length() == 0 ? new byte[1] : key.getBytes(Charset.forName("US-ASCII"));
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Upper-case hex, two digits a byte, no separators: {0x02, 0x00} gives "0200".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
