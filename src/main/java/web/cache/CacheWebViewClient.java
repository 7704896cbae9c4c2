/*
 * Serves WebView resource requests from a disk cache when caching is enabled. Online with a cached
 * copy, it returns the copy at once and refreshes it in the background; online without one, it
 * fetches synchronously and caches a 200 reply; offline, it returns the cached copy or nothing.
 * Requests carry If-Modified-Since and If-None-Match built from CacheHelper, and a null return
 * lets the WebView load the URL itself.
 */
package web.cache;

import annotation.Nullable;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.network.TaskExecutor;

import com.tormedex.lib.utils.alog;
import com.tormedex.utils.FileUtils;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.SignUtils;
import com.iss.httpclient.core.HttpResponse;
import com.iss.httpclient.core.ParameterList;
import cv.NormalHttpClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 描述：带缓存的WebViewClient
 */
public class CacheWebViewClient extends WebViewClient {
    private Context mContext;
    /**
     * Fixed at construction; when false, every request takes the default WebView path.
     */
    private boolean mIsUseCache;
    private final NormalHttpClient normalHttpClient;

    public CacheWebViewClient(Context context, boolean isUseCache) {
        mContext = context;
        mIsUseCache = isUseCache;
        normalHttpClient = new NormalHttpClient();
        // Applies to every fetch, including the blocking one made inside shouldInterceptRequest.
        normalHttpClient.setConnectionTimeout(CONNECTION_TIMEOUT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every navigation itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    public static final int CONNECTION_TIMEOUT = 2000;

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!mIsUseCache) {
            return super.shouldInterceptRequest(view, url);
        } else {
            WebResourceResponse webResourceResponse;
            // Any exception on these paths is logged and falls back to the default handling below.
            try {
                if (NetworkUtils.isNetworkAvailable(mContext)) {//有网
                    if ((webResourceResponse = useCache(url)) == null) {//有网无缓存
                        return useNet(url);
                    } else {//有网有缓存
                        // The cached copy is returned at once, so a changed resource shows only on
                        // a later load, after the background refresh has replaced it.
                        loadNet(url);
                        return webResourceResponse;
                    }
                } else {//无网
                    // Offline, a null from useCache lets the WebView try the URL itself.
                    return useCache(url);
                }
            } catch (Exception e) {
                alog.debug("Exception:" + e.toString());
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * 下载网路资源
     */
    private void loadNet(final String url) {
        // Runs off the calling thread. Failures are only logged, and any status other than 200,
        // including 304, leaves the cache as it is.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    alog.debug("loadNet");
                    ParameterList pl = new ParameterList();
                    CacheEntry cacheEntry = CacheHelper.getCache(mContext, url);
                    if (cacheEntry != null) {
                        if (!TextUtils.isEmpty(cacheEntry.lastModified)) {
                            pl.add(new ParameterList.HeaderParam("If-Modified-Since", cacheEntry.lastModified));//判断是否改变
                        }
                        if (!TextUtils.isEmpty(cacheEntry.eTag)) {
                            pl.add(new ParameterList.HeaderParam("If-None-Match", cacheEntry.eTag));
                        }
                    }
                    HttpResponse response = normalHttpClient.get(url, pl);
                    if (response != null) {
                        alog.debug("Status:" + response.getStatus());
                        alog.debug("Type:" + response.getContentType());
                        switch (response.getStatus()) {
                            case 200:
                                CacheHelper.saveResponse(mContext, url, response);//保存缓存
                                break;
                        }
                    }
                } catch (Exception e) {
                    alog.debug("Exception:" + e.toString());
                }
            }
        });
    }

    @Nullable
    private WebResourceResponse useNet(String url) {//有网无缓存
        try {
            alog.debug("useNet");
            ParameterList pl = new ParameterList();
            // A file can exist without a stored content type, so validators may still be sent
            // here; a 304 then goes to useCache, which returns null for that entry.
            CacheEntry cacheEntry = CacheHelper.getCache(mContext, url);
            if (cacheEntry != null) {
                if (!TextUtils.isEmpty(cacheEntry.lastModified)) {
                    pl.add(new ParameterList.HeaderParam("If-Modified-Since", cacheEntry.lastModified));//判断是否改变
                }
                if (!TextUtils.isEmpty(cacheEntry.eTag)) {
                    pl.add(new ParameterList.HeaderParam("If-None-Match", cacheEntry.eTag));
                }
            }
            HttpResponse response = normalHttpClient.get(url, pl);
            if (response != null) {
                alog.debug("Status:" + response.getStatus());
                // 400 and any unlisted status fall through to a null return.
                switch (response.getStatus()) {
                    case 400:
                        break;
                    case 200:
                        // The reply is cached first, then its body is returned with the reply's
                        // content type and encoding.
                        CacheHelper.saveResponse(mContext, url, response);//保存缓存
                        return new WebResourceResponse(response.getContentType(), response.getEncoding(), new ByteArrayInputStream(response.getBody()));
                    case 304:
                        return useCache(url);
                }
            }
        } catch (Exception e) {
            alog.debug("Exception:" + e.toString());
        }
        return null;
    }

    /**
     * 使用本地缓存
     */
    @Nullable
    private WebResourceResponse useCache(String url) {
        File file = FileUtils.getCacheFile(mContext, SignUtils.encode(Uri.parse(url).getEncodedSchemeSpecificPart()));
        String cachePath = Uri.parse(url).getEncodedSchemeSpecificPart();
        // Serves the file only when it is non-empty and a content type was saved, because that
        // stored value becomes the MIME type; the encoding is left null.
        if (file.exists() && file.length() > 0
                && !TextUtils.isEmpty(PreferenceUtil.getInstance(mContext).getString(SignUtils.encode(cachePath)))) {
            try {
                return new WebResourceResponse(
                        PreferenceUtil.getInstance(mContext).getString(SignUtils.encode(cachePath), null), null,
                        new FileInputStream(file));
            } catch (Exception exception) {
                alog.debug("type:" + exception.toString());
                exception.printStackTrace();
            }
        }
        return null;
    }
}
