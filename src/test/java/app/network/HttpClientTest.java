/*
 * Robolectric tests of HttpClient against a local HttpServer. The /echo context decodes the form
 * body, keeps it in lastForm and replies "ok:" plus the "call" field. The /slow context signals
 * its arrival and then blocks until the test releases it. The tests expect postJson to send "call"
 * and a "json" field, getRequest to turn a nested map into a JSON array and drop null values, and
 * cancelRequests to fail only the running call whose tag matches, with an IOException.
 */
package app.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;
    /**
     * Handlers run on the server's pool threads, so the captured form is passed back to the test
     * thread through an atomic reference.
     */
    private final AtomicReference<Map<String, String>> lastForm = new AtomicReference<Map<String, String>>();
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private final CountDownLatch releaseSlow = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                lastForm.set(parseForm(ex.getRequestBody()));
                reply(ex, "ok:" + lastForm.get().get("call"));
            }
        });
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                slowArrived.countDown();
                try {
                    // The timeout keeps the handler thread from hanging forever if the release
                    // never comes.
                    releaseSlow.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                reply(ex, "late");
            }
        });
        // A pool keeps a blocked /slow handler from holding up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releasing first lets a blocked /slow handler finish, so stop does not wait on it.
        releaseSlow.countDown();
        server.stop(0);
    }

    @Test
    public void postJsonSendsCallAndJsonAndReturnsTheBody() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", "b1");
        // "231" is sent as the call field, so the echo replies "ok:231".
        String body = HttpClient.getInstance().postJson(base + "/echo", "231", params, false, null);
        assertEquals("ok:231", body);
        assertEquals("{\"bookId\":\"b1\"}", lastForm.get().get("json"));
    }

    @Test
    public void getRequestSendsItsFormFields() throws Exception {
        // Insertion order matters here: the expected array lists "11" then "12".
        LinkedHashMap<String, Object> ids = new LinkedHashMap<String, Object>();
        ids.put("a", "11");
        ids.put("b", "12");
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("ids", ids);
        param.put("skipped", null);
        HttpClient.getInstance().getRequest(base + "/echo", param, null);
        assertEquals("[\"11\",\"12\"]", lastForm.get().get("ids"));
        // Only "ids" arrives, so the null value is not sent as a field.
        assertEquals(1, lastForm.get().size());
    }

    @Test
    public void cancelRequestsCancelsARunningCallByItsTag() throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.getInstance().postJson(base + "/slow", "1", new HashMap<String, Object>(), false, "shelf");
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        caller.start();
        // Waiting until the server holds the request makes sure the cancel hits a call that is
        // running.
        assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
        // A non-matching tag must leave the call running; only "shelf" should end it.
        HttpClient.getInstance().cancelRequests("other");
        HttpClient.getInstance().cancelRequests("shelf");
        caller.join(5000);
        // The message shows what was thrown, or "null" when postJson returned normally.
        assertTrue(String.valueOf(failure.get()), failure.get() instanceof java.io.IOException);
    }

    private static Map<String, String> parseForm(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty name are skipped.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes("UTF-8");
        // The exact byte length is sent, so the client reads a fixed-length body.
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
