/*
 * Sends form-encoded POST requests through one shared OkHttp client and returns each response body
 * as a String. getInstance builds the client lazily, with fixed timeouts and an optional
 * interceptor. postJson and getRequest each pack their parameters into a FormBody, attach an
 * optional tag, and block on execute(). cancelRequests later finds queued or running calls by that
 * same tag through the client's dispatcher. Callers of getInstance share one instance and its
 * client.
 */
package app.network;

import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.lib.utils.JsonUtils;
import com.tormedex.lib.utils.alog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.Headers;

/**
 * @desc: ok-http
 */
public class HttpClient {
    public static final int WRITE_TIMEOUT_SECONDS = 15;
    public static final int READ_TIMEOUT_SECONDS = 30;
    public static final int CONNECT_TIMEOUT_SECONDS = 10;
    public static String TAG = "BookRequest.ok";
    /**
     * Volatile so a thread reading instance outside the lock sees the fully built HttpClient, its
     * client field included.
     */
    private static volatile HttpClient instance;
    /**
     * Set only inside getInstance; an HttpClient made with new directly keeps it null, and any
     * request on it throws NullPointerException.
     */
    OkHttpClient client = null;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    // The client is configured on a local object and only then published to
                    // instance, so no thread can get an instance whose client is still null.
                    HttpClient created = new HttpClient();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    // optional extra client setup
                    if (ClientFeature.enabled) {
                        // Read once, on first use; a later change to ClientFeature.enabled does
                        // not affect the client already built.
                        builder.addInterceptor(ClientFeature.create());
                    }
                    created.client = builder.build();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private Headers buildHeaders(String key, String value) {
        Headers headers = null;
        Headers.Builder spdbuilder = new Headers.Builder();
        // Headers are built only when HtmlUtils.isEmpty(key, value) returns false; otherwise the
        // method returns null, not an empty Headers.
        if (!HtmlUtils.isEmpty(key, value)) {

            spdbuilder.add(key, value);
            headers = spdbuilder.build();

        }
        return headers;
    }

    /**
     * 通用请求，适用于大多数接口访问
     */
    public String postJson(String resource, final String call, HashMap<String, Object> param, final boolean isGzip, Object tag) throws Exception {
        // The whole param map is serialised by JsonUtils into the single form field json, sent
        // beside the call field, so the server receives exactly two fields.
        String json = JsonUtils.toJsonString(param);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("json", json);
        builder.add("call", call);
        // The logged query string is only a readable trace: the values travel in the POST body,
        // and isGzip is used nowhere but this log line.
        if (alog.isEnabled()) {
            alog.print(TAG, "isGzip：" + isGzip + " " + resource + "?call=" + call + "&json=" + json);
        }

        Request.Builder reqBuiler = new Request.Builder();

        if (tag != null) {
            reqBuiler.tag(tag);
        }

        reqBuiler.url(resource);
        reqBuiler.post(builder.build());

        Request request = reqBuiler.build();

        // execute() runs synchronously on the caller's thread; network failures and cancelled
        // calls surface here as exceptions.
        byte[] resultByte = client.newCall(request).execute().body().bytes();

        return new String(resultByte);
    }

    /**
     * 封装网络请求
     *
     * @param param 请求参数
     */
    public String getRequest(String resource, LinkedHashMap<String, Object> param, Object tag) throws Exception {
        FormBody.Builder builder = new FormBody.Builder();
        StringBuffer paramStr = new StringBuffer();
        // A null or empty map still sends a POST with an empty form body.
        if (param != null && param.size() > 0) {
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object valueObject = param.get(key);
                if (valueObject != null) {
                    // Every non-null value must be a LinkedHashMap, or this cast throws
                    // ClassCastException; null values are skipped entirely.
                    String value = JsonUtils.joinAsJsonArray((LinkedHashMap<String, Object>) valueObject);
                    builder.add(key, value);
                    paramStr.append(key + "=" + value);
                    paramStr.append("&");
                }
            }
        }

        // Trims the trailing "&" for the log only: keys a and b give "a=x&b=y&", which is logged
        // as resource?a=x&b=y.
        int lastIndex = paramStr.toString().lastIndexOf("&");
        if (lastIndex != -1 && lastIndex > 0) {
            String urlStr = paramStr.toString().substring(0, lastIndex);
            if (alog.isEnabled()) {
                alog.print(TAG, resource + "?" + urlStr);
            }
        }

        Request.Builder reqBuiler = new Request.Builder();

        if (tag != null) {
            reqBuiler.tag(tag);
        }

        reqBuiler.url(resource);
        reqBuiler.post(builder.build());

        Request request = reqBuiler.build();

        byte[] resultByte = client.newCall(request).execute().body().bytes();
        return new String(resultByte);
    }

    /**
     * 取消 tag 相同的请求
     */
    public void cancelRequests(Object tags) {
        // A null tag cancels nothing; otherwise each queued and each running call whose request
        // tag equals the given one is cancelled, matching the tag passed to postJson or
        // getRequest.
        if (tags != null) {

            for (okhttp3.Call eCall : client.dispatcher().queuedCalls()) {
                if (tags.equals(eCall.request().tag())) {
                    eCall.cancel();

                }
            }
            // Running calls are checked in a second loop because the dispatcher lists waiting and
            // in-flight calls apart; a cancelled running call makes its blocked execute() throw.
            for (okhttp3.Call eCall : client.dispatcher().runningCalls()) {
                if (tags.equals(eCall.request().tag())) {
                    eCall.cancel();
                }
            }
        }
    }
}
