/* Replaces the maker's HTTP library's client (shrunk name cv.NormalHttpClient; library not available): a plain GET with the given headers, on HttpURLConnection. */
package cv;

import com.iss.httpclient.core.HttpResponse;
import com.iss.httpclient.core.ParameterList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NormalHttpClient {

    private int connectionTimeout = 15000;

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    /**
     * GETs the url with the list's headers; the answer of any status, with its whole body.
     */
    public HttpResponse get(String url, ParameterList params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            connection.setUseCaches(false);
            if (params != null) {
                for (ParameterList.HeaderParam header : params) {
                    connection.setRequestProperty(header.name, header.value);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return new HttpResponse(status, connection.getHeaderFields(), connection.getContentType(), body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
