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
import okhttp3.r_2;
import okhttp3.t_2;

/**
 * @desc: ok-http
 */
public class HttpClient {
    public static final int WRITE_TIMEOUT_SECONDS = 15;
    public static final int READ_TIMEOUT_SECONDS = 30;
    public static final int CONNECT_TIMEOUT_SECONDS = 10;
    public static String TAG = "BookRequest.ok";
    /**
     * Single shared instance, created lazily on the first getInstance call and reused by every
     * request after that.
     */
    private static HttpClient instance;
    OkHttpClient client = null;

    public static HttpClient getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building their own client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .b(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .c(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .a(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    // optional extra client setup
                    if (ClientFeature.enabled) {
                        // The extra setup is read only once, when the client is first built.
                        // Changing ClientFeature.enabled later has no effect on the existing
                        // client.
                        builder.a(ClientFeature.create());
                    }
                    // The client is fixed here. Timeouts and features cannot change for the life
                    // of the process.
                    instance.client = builder.c();
                }
            }
        }
        return instance;
    }

    private t_2 buildHeaders(String key, String value) {
        t_2 headers = null;
        t_2.a_2 spdbuilder = new t_2.a_2();
        // Returns null instead of an empty header set when the key or value is empty, so callers
        // must check for null.
        if (!HtmlUtils.isEmpty(key, value)) {

            spdbuilder.a(key, value);
            headers = spdbuilder.a();

        }
        return headers;
    }

    /**
     * 通用请求，适用于大多数接口访问
     */
    public String postJson(String resource, final String call, HashMap<String, Object> param, final boolean isGzip, Object tag) throws Exception {
        String json = JsonUtils.toJsonString(param);
        r_2.a_2 builder = new r_2.a_2();
        // The body always carries two fields: "json", which is the whole param map serialised, and
        // "call", which names the operation.
        builder.a("json", json);
        builder.a("call", call);
        if (alog.isEnabled()) {
            alog.print(TAG, "isGzip：" + isGzip + " " + resource + "?call=" + call + "&json=" + json);
        }

        Request.Builder reqBuiler = new Request.Builder();

        if (tag != null) {
            reqBuiler.tag(tag);
        }

        reqBuiler.a(resource);
        reqBuiler.a(builder.a());

        Request request = reqBuiler.d();

        // Runs synchronously on the calling thread and reads the whole response body into memory.
        // Failures are thrown to the caller.
        byte[] resultByte = client.newCall(request).b().h().e();

        // Decoded with the platform default charset.
        return new String(resultByte);
    }

    /**
     * 封装网络请求
     *
     * @param param 请求参数
     */
    public String getRequest(String resource, LinkedHashMap<String, Object> param, Object tag) throws Exception {
        r_2.a_2 builder = new r_2.a_2();
        StringBuffer paramStr = new StringBuffer();
        // A null or empty map sends a request with no form fields.
        if (param != null && param.size() > 0) {
            Iterator<String> iterable = param.keySet().iterator();
            while (iterable.hasNext()) {
                String key = iterable.next();
                Object valueObject = param.get(key);
                if (valueObject != null) {
                    // Every non-null value must be a LinkedHashMap, otherwise this cast throws
                    // ClassCastException. Null values are dropped, and they appear in neither the
                    // request nor the log.
                    String value = JsonUtils.joinAsJsonArray((LinkedHashMap<String, Object>) valueObject);
                    builder.a(key, value);
                    paramStr.append(key + "=" + value);
                    paramStr.append("&");
                }
            }
        }

        // The trailing "&" is cut only for the log line. For example, "a=1&b=2&" is logged as
        // "a=1&b=2". When nothing was appended, lastIndex is -1 and nothing is logged.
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

        reqBuiler.a(resource);
        reqBuiler.a(builder.a());

        Request request = reqBuiler.d();

        byte[] resultByte = client.newCall(request).b().h().e();
        return new String(resultByte);
    }

    /**
     * 取消 tag 相同的请求
     */
    public void cancelRequests(Object tags) {
        // A null tag cancels nothing. Otherwise every call in both lists whose request tag equals
        // tags is cancelled, matched by equals rather than identity.
        if (tags != null) {

            for (okhttp3.Call eCall : client.u().e()) {
                if (tags.equals(eCall.a().e())) {
                    eCall.c();

                }
            }
            for (okhttp3.Call eCall : client.u().f()) {
                if (tags.equals(eCall.a().e())) {
                    eCall.c();
                }
            }
        }
    }
}
