/*
 * Encrypts strings with AES in CBC mode without cipher padding and returns the ciphertext as
 * lowercase hex. The text is zero-filled up to a 16-byte boundary first, and the key comes from
 * keyText and the IV from getIv, so equal inputs always give equal output. encrypt keeps its
 * cipher and key in the public static fields, which every call overwrites; encryptPadded uses only
 * locals. Any failure is logged or printed and yields an empty string.
 */
package com.tormedex.lib.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {


    /**
     * The key is taken as the platform-default bytes of this text; AES accepts only 16, 24 or 32
     * of them, and any other length makes init throw, so encrypt returns "".
     */
    static String keyText = "YOUR_AES_KEY_16B";
    public static SecretKey secretKey;
    public static Cipher cipher;


    public static String encrypt(String inputText) {
        String encodeHex = "";
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            secretKey = new SecretKeySpec(keyText.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(getIv()));
            // Zero-padded to the block, as encryptPadded does; block-aligned text is left as it is.
            byte[] dataBytes = inputText.getBytes();
            // The length is rounded up to a multiple of 16 and copyOf fills the extra bytes with
            // zeros: 20 bytes become (20+15)/16*16 = 32, and 16 stays 16.
            byte[] encodeByte = cipher.doFinal(Arrays.copyOf(dataBytes, (dataBytes.length + 15) / 16 * 16));
            // The ciphertext is decrypted with the same key and IV only so that its length, which
            // equals the padded length, can be logged.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(getIv()));
            byte[] decryptByte = cipher.doFinal(encodeByte);
            alog.logMessage("点：decrypt：" + decryptByte.length);
            encodeHex = toHex(encodeByte);
        } catch (Exception e) {
            alog.logMessage("点：e：" + e.toString());
        }
        return encodeHex;
    }


    private static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // A leading zero keeps every byte at two hex digits: 0x0a gives "0a", not "a", and the
            // mask turns byte -1 into 255, giving "ff".
            if (((int) buf[i] &0xff) < 0x10)
                result.append("0");
            result.append(Long.toString((int) buf[i]&0xff, 16));
        }
        return result.toString();
    }

    public static byte[] getIv() {
        // The IV is these ASCII characters as bytes, not hex-decoded.
        String iv = "e63901d05d54b956";//IV length: must be 16 bytes long
        return iv.getBytes();
    }

    public static String encryptPadded(String message) {
        String encodeHex = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = message.getBytes();
            int plaintextLength = dataBytes.length;
            if (plaintextLength % blockSize != 0) {
                // With a block size of 16, 20 bytes become 20 + (16 - 4) = 32.
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            // A new array is zero-filled, so the bytes after the copied text are the padding.
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            SecretKeySpec keyspec = new SecretKeySpec(keyText.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(getIv());
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            encodeHex = toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeHex;
    }


}
