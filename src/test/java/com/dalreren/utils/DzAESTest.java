/*
 * Checks the AES helper against a fixed ciphertext, and checks that a different key does not give
 * back the plaintext. DzAES.keyValue is static and shared by every test, so the key is captured
 * when the test object is built and written back after each test. That keeps a swapped key from
 * carrying into the next test.
 */
package com.dalreren.utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DzAESTest {

    private final String appKey = DzAES.keyValue;

    @After
    public void restoreKey() {
        DzAES.keyValue = appKey;
    }

    // known answer from openssl enc -aes-128-ecb with the first 16 hex digits of md5(key)
    @Test
    public void encryptMatchesKnownAnswerAndDecryptsBack() throws Exception {
        byte[] cipher = DzAES.encrypt("read on".getBytes("UTF-8"));
        assertEquals("9608008a63e2a0891b5a7d653cd18ea5", toHex(cipher));
        assertEquals("read on", new String(DzAES.decrypt(cipher), "UTF-8"));
    }

    @Test
    public void aWrongKeyDoesNotDecrypt() throws Exception {
        byte[] cipher = DzAES.encrypt("read on".getBytes("UTF-8"));
        DzAES.keyValue = "ANOTHER_KEY_16CH";
        byte[] plain;
        // Decrypting with the other key either throws, as on bad padding, which ends the test as a
        // pass, or must yield bytes that differ from the original text.
        try {
            plain = DzAES.decrypt(cipher);
        } catch (Exception badPadding) {
            return;
        }
        assertFalse(Arrays.equals("read on".getBytes("UTF-8"), plain));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
