/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as hex. Both directions build the key through keySpec. Hex is parsed with
 * ImageUtils.hexStringToBytes, so hex keys and hex ciphertext are accepted in either letter case.
 */
package com.netease.pangu.tysite.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB，PKCS5填充）加解密，密文为十六进制字符串，可直接放在url参数里。
 * 密钥为32、48或64位十六进制时按字节使用，否则取其UTF-8字节的md5（16字节）。
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 解密十六进制密文，得到UTF-8明文
     */
    public static String desEncrypt(String hexData, String key) throws Exception {
        // Surrounding whitespace is dropped first; an empty, odd-length or non-hex string parses
        // to null and raises IllegalArgumentException.
        byte[] data = ImageUtils.hexStringToBytes(hexData.trim());
        if (data == null) {
            throw new IllegalArgumentException("not a hex string");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(cipher.doFinal(data), "UTF-8");
    }

    /**
     * 加密UTF-8明文，得到十六进制密文（desEncrypt的逆运算）
     */
    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : encrypted) {
            // Two lower-case hex digits per byte, so the output is twice the ciphertext length.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] keyBytes = null;
        // Hex keys of 32, 48 or 64 digits give 16, 24 or 32 bytes; a key of one of those lengths
        // that holds a non-hex digit falls through to md5.
        if (key.length() == 32 || key.length() == 48 || key.length() == 64) {
            keyBytes = ImageUtils.hexStringToBytes(key);
        }
        if (keyBytes == null) {
            // The md5 digest is 16 bytes, so such keys always give a 128-bit AES key.
            keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        }
        return new SecretKeySpec(keyBytes, "AES");
    }
}
