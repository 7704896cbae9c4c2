/*
 * Exercises the logging helper in three ways: how it formats maps, lists, arrays and null into
 * text; that the debug log accepts a non-string; and how the file log rolls over past 512 KB.
 * ShadowLog captures the log output, and a TemporaryFolder holds the file log so each run starts
 * without it.
 */
package com.dalreren.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void toMsgFormatsMapsListsArraysAndNull() {
        // A LinkedHashMap keeps insertion order, so the formatted text lists orderNum and then the
        // two-element ids list that the checks look for.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("orderNum", "42");
        map.put("ids", Arrays.asList("a", "b"));
        String msg = PayLog.toMsg(map);
        assertTrue(msg, msg.startsWith("\n/^^(map size:2)^^\\\n") && msg.endsWith("\\__(map size:2)__/\n"));
        assertTrue(msg, msg.contains("orderNum =  42\n") && msg.contains("(list size:2)") && msg.contains("  b\n"));
        msg = PayLog.toMsg(new Object[]{null});
        assertTrue(msg, msg.contains("(array length:1)") && msg.contains("<--log msg is null-->"));
        assertEquals("<--list is empty-->", PayLog.toMsg(Collections.emptyList()));
        assertEquals("<--log msg is null-->", PayLog.toMsg(null));
    }

    @Test
    public void theDevDebugLogTakesAnyObject() {
        PayLog.dongdzDebug(42);
        assertEquals("42", ShadowLog.getLogsForTag("tag_devdebug").get(0).msg);
    }

    @Test
    public void theFileLogRollsOverPast512KB() throws Exception {
        File log = new File(tmp.getRoot(), "logs/pay.txt");
        assertTrue(PayLog.f(log.getPath(), "first"));
        RandomAccessFile raf = new RandomAccessFile(log, "rw");
        // Pads the file to one byte past 512 * 1024, which is 524289 bytes. After the next write
        // the .bak is expected at exactly that length, and the new file, holding only the second
        // message, under 100 bytes.
        raf.setLength(512 * 1024 + 1);
        raf.close();

        assertTrue(PayLog.f(log.getPath(), "second"));
        assertEquals(512 * 1024 + 1, new File(log.getPath() + ".bak").length());
        assertTrue(log.length() < 100);
    }
}
