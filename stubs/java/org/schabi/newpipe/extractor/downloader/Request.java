// Stand-in for the NewPipe Extractor's Request (not served here): method, URL, headers and body of one HTTP request.
package org.schabi.newpipe.extractor.downloader;

import java.util.List;
import java.util.Map;

public class Request {
    private final String method;
    private final String url;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    public Request(String method, String url, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String method() {
        return method;
    }

    public String url() {
        return url;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    // Null when the request sends no body.
    public byte[] body() {
        return body;
    }
}
