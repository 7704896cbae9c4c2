/*
 * Tests for JsonUtils: toJsonString must write a map holding a list, with a nested map and a bare
 * string inside, as JSON that org.json reads back, and parseMapList must turn a JSON array of
 * objects into string maps, giving an empty list for broken input.
 */
package com.tormedex.lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void nestedMapAndListGoToJsonAndBack() throws Exception {
        HashMap<String, Object> chapter = new HashMap<String, Object>();
        chapter.put("cid", "c1");
        chapter.put("free", Boolean.TRUE);
        HashMap<String, Object> book = new HashMap<String, Object>();
        book.put("bookId", "b1");
        book.put("chapters", new ArrayList<Object>(Arrays.asList(chapter, "tail")));

        JSONObject json = new JSONObject(JsonUtils.toJsonString(book));
        assertEquals("b1", json.getString("bookId"));
        JSONArray chapters = json.getJSONArray("chapters");
        assertEquals("c1", chapters.getJSONObject(0).getString("cid"));
        assertEquals("tail", chapters.getString(1));

        // The bare "tail" string is cut from the array text first, leaving the one object; the
        // Boolean free then comes back as the string "true", since every value in the parsed maps
        // is a String.
        ArrayList<HashMap<String, String>> back = JsonUtils.parseMapList(chapters.toString().replace(",\"tail\"", ""));
        assertEquals(1, back.size());
        assertEquals("c1", back.get(0).get("cid"));
        assertEquals("true", back.get(0).get("free"));
    }

    @Test
    public void aMalformedStringGivesAnEmptyList() {
        assertTrue(JsonUtils.parseMapList("[{\"cid\":").isEmpty());
    }
}
