/* Replaces the maker's HTTP library's response (library not available): status, headers and the whole body. */
package com.iss.httpclient.core;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    private final int status;
    private final Map<String, List<String>> headers;
    private final String contentType;
    private final String encoding;
    private final byte[] body;

    /**
     * contentTypeHeader is split into the bare MIME type and its charset.
     */
    public HttpResponse(int status, Map<String, List<String>> headers, String contentTypeHeader, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
        String type = null;
        String charset = null;
        if (contentTypeHeader != null) {
            String[] parts = contentTypeHeader.split(";");
            type = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        this.contentType = type;
        this.encoding = charset;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /** The MIME type without parameters, or null. */
    public String getContentType() {
        return contentType;
    }

    /** The charset of the Content-Type header, or null. */
    public String getEncoding() {
        return encoding;
    }

    public byte[] getBody() {
        return body;
    }
}
