/*
 * Known-answer tests for AesUtils: encryptPadded and encrypt must both zero-pad to the 16-byte AES
 * block and return the same lowercase hex cipher text, one block (32 hex digits) for "hello" and
 * for the already aligned "novel chapter 01", and encrypt must not log its plain text.
 */
package com.tormedex.lib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {

    // known answers from openssl enc -aes-128-cbc -nopad with the app's key and iv
    @Test
    public void encryptPaddedZeroPadsToTheBlockAndMatchesKnownAnswer() {
        assertEquals("79a4c0c56734de0e0fd8981993a248fc", AesUtils.encryptPadded("hello"));
    }

    @Test
    public void encryptGivesTheSameCipherTextForABlockAlignedText() {
        assertEquals("43cf7bcf62cd118ea947e69ac38c6840", AesUtils.encrypt("novel chapter 01"));
        assertEquals(AesUtils.encryptPadded("novel chapter 01"), AesUtils.encrypt("novel chapter 01"));
    }

    @Test
    public void encryptZeroPadsAnUnalignedTextAndLogsNoPlainText() {
        // Debug logging is switched on so any plain text encrypt logged would show up in
        // ShadowLog.
        alog.setDebugMode(true);
        assertEquals("79a4c0c56734de0e0fd8981993a248fc", AesUtils.encrypt("hello"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("hello"));
        }
        alog.setDebugMode(false);
    }
}
