/*
 * Encrypts and decrypts byte arrays with AES, using "AES/ECB/PKCS5Padding" unless another
 * transformation is passed. The key is recomputed on every call by getKey from the MD5 string of
 * keyValue cut to keyValue's length, and the same key serves both directions so decrypt reverses
 * encrypt.
 */
package com.dalreren.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DzAES {


    /**
     * AES的key
     */
    static String keyValue = "AES_KEY_16_CHARS";

    /**
     * 加密/解密算法/工作模式/填充方式
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    /**
     * 加解密算法
     */
    private static final String KEY_ALGORITHM = "AES";

    /**
     * 获取默认解密算法的解密方式
     */
    public static byte[] decrypt(byte[] data) throws Exception {
        return decrypt(data, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * 根据指定的解密算法获取解密方式
     */
    public static byte[] decrypt(byte[] data, String cipherAlgorithm) throws Exception {
        // Key bytes come from getBytes() in the platform default charset; AES accepts 16, 24 or 32
        // bytes, which here is keyValue's length.
        Key k = new SecretKeySpec(getKey().getBytes(), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * 获取默认加密算法的加密方式
     */
    public static byte[] encrypt(byte[] data) throws Exception {
        return encrypt(data, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * 根据指定的加密算法获取加密方式
     */
    public static byte[] encrypt(byte[] data, String cipherAlgorithm) throws Exception {
        Key k = new SecretKeySpec(getKey().getBytes(), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * 获取key
     */
    public static String getKey() {
        String keyMd5Values = "";
        try {
            keyMd5Values = Md5Util.getMD5Str(keyValue);
            // Keeps only the first keyValue.length() characters of the digest string; if that
            // string is shorter, substring throws and the key becomes empty.
            keyMd5Values = keyMd5Values.substring(0, keyValue.length());
        } catch (Exception e) {
            e.printStackTrace();
            // An empty key makes new SecretKeySpec throw IllegalArgumentException, so a failure
            // here surfaces as an exception from encrypt or decrypt.
            keyMd5Values = "";
        }
        return keyMd5Values;
    }

}
