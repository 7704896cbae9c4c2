package com.tormedex.lib.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
 * String helpers.
 */
public class HtmlUtils {

    /**
     * True when any of the texts is null or empty.
     */
    public static boolean isEmpty(String... texts) {
        for (String text : texts) {
            if (text == null || text.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the elements of a collection or the values of a map, each written as a JSON
     * value, with the separator between them.
     */
    public static String join(String separator, Object things) {
        if (things instanceof Map) {
            things = ((Map<?, ?>) things).values();
        }
        StringBuilder sb = new StringBuilder();
        if (things instanceof Collection) {
            for (Object item : (Collection<?>) things) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                Object value = JSONObject.wrap(item);
                sb.append(value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String readString(InputStream ins) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = ins.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The HTML text as styled text; null gives an empty text.
     */
    public static CharSequence fromHtml(String html) {
        return html == null ? "" : android.text.Html.fromHtml(html);
    }

    /**
     * A plain text for one line of a row: tags dropped, blanks and line breaks joined to one space.
     */
    public static CharSequence format(String text) {
        return text == null ? "" : fromHtml(text).toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * The url with key=value added to its query; the value is taken as already encoded.
     */
    public static String addQueryParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        String tail = hash < 0 ? "" : url.substring(hash);
        String head = hash < 0 ? url : url.substring(0, hash);
        String sep = head.indexOf('?') < 0 ? "?" : head.endsWith("?") || head.endsWith("&") ? "" : "&";
        return head + sep + key + "=" + value + tail;
    }
}
