/*
 * Stores web responses on disk and keeps their content type and HTTP validators in preferences,
 * then reads them back for conditional requests. Each URL maps to one key, SignUtils.encode of its
 * encoded scheme-specific part. That key names the cache file and is used in the preference keys.
 * saveResponse writes an entry, and getCache returns the file together with the Last-Modified and
 * ETag values that the web client sends back.
 */
package web.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tormedex.lib.utils.alog;
import com.tormedex.utils.FileUtils;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.SignUtils;
import com.iss.httpclient.core.HttpResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述：缓存帮助类
 */
public class CacheHelper {

    private static final String PATH_KEY = "cache304.path.";
    private static final String LAST_MODIFIED_KEY = "cache304.lastModified.";
    private static final String ETAG_KEY = "cache304.eTag.";
    private static final String BODY_KEY = "cache304.body.";

    public static CacheEntry getCache(Context context, String url) {
        CacheEntry cacheEntry = null;
        if (context != null && !TextUtils.isEmpty(url)) {
            String path = Uri.parse(url).getEncodedSchemeSpecificPart();
            File file = FileUtils.getCacheFile(context, SignUtils.encode(path));
            if (file.exists() && file.length() > 0) {
                String lastMoify = PreferenceUtil.getInstance(context).getString(LAST_MODIFIED_KEY + SignUtils.encode(path), "");
                String eTag = PreferenceUtil.getInstance(context).getString(ETAG_KEY + SignUtils.encode(path), "");
                cacheEntry = new CacheEntry(file, lastMoify, eTag);
            }
        }
        return cacheEntry;
    }

    public static void saveResponse(Context context, String url, HttpResponse response) {
        // Locked on the class because saves come both from the WebView request path and from
        // background refresh tasks, possibly for the same URL.
        synchronized (CacheHelper.class) {
            Map<String, List<String>> headers = response.getHeaders();
            String path = Uri.parse(url).getEncodedSchemeSpecificPart();
            if (headers != null) {
                Set<Map.Entry<String, List<String>>> entrys = headers.entrySet();
                String lastMoify = "";
                String eTag = "";
                for (Map.Entry<String, List<String>> entry : entrys) {
                    if ("Last-Modified".equalsIgnoreCase(entry.getKey())) {
                        List<String> values = entry.getValue();
                        if (values != null && values.size() > 0) {
                            lastMoify = values.get(0);
                        }
                    } else if ("ETag".equalsIgnoreCase(entry.getKey())) {
                        List<String> values = entry.getValue();
                        if (values != null && values.size() > 0) {
                            eTag = values.get(0);
                        }
                    }
                }
                // Written even when a header is absent, so an old validator is replaced by an
                // empty string; with no header map at all, the old values stay.
                PreferenceUtil.getInstance(context).putString(LAST_MODIFIED_KEY + SignUtils.encode(path), lastMoify);
                PreferenceUtil.getInstance(context).putString(ETAG_KEY + SignUtils.encode(path), eTag);
            }
            // The content type is stored under the bare key, and useCache serves the file only
            // when this value is non-empty.
            PreferenceUtil.getInstance(context).putString(SignUtils.encode(path), response.getContentType());
            File file = FileUtils.getCacheFile(context, SignUtils.encode(path));
            try {
                FileUtils.saveFile(response.getContentType(), file, response.getBody());
            } catch (Exception e) {
                alog.debug("Exception:" + e.toString());
                // Deleting the file stops a partly written copy from being served, because readers
                // require the file to exist.
                file.delete();
            }
        }
    }
}
