/*
 * Sends one blocking HTTP request and keeps the response body for later reading. UrlConn sends a
 * POST with a URL-encoded form body when params is non-null and a GET otherwise, then reads the
 * body as UTF-8 for status 200 or 302 and returns a status code. The body is kept in
 * mChangeInputStream, so getInputStreamToString must be called after UrlConn on the same instance.
 */
package com.cydavia.btscam.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class URLConn {

    HttpURLConnection mUrlConn = null;
    private String mChangeInputStream = null;

    public int UrlConn(URL device_url, Map<String, Object> params) {
        int returnValue = -1000;

        try {
            mUrlConn = (HttpURLConnection) device_url.openConnection();

            if (params != null) {
                mUrlConn.setRequestMethod("POST");

                OutputStream output = mUrlConn.getOutputStream();
                output.write(buildParameters(params).getBytes());
                output.flush();
                output.close();
            } else {
                mUrlConn.setRequestMethod("GET");
            }

            returnValue = mUrlConn.getResponseCode();

            // A 302 response is read like a 200, and its status is reported as 200.
            switch (returnValue) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    InputStream is = mUrlConn.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    String line;
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "UTF-8"));

                    // readLine strips line terminators, so a body of "a\nb" is stored as "ab".
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    mChangeInputStream = builder.toString();
                    returnValue = HttpURLConnection.HTTP_OK;
                    break;

                // Any other status is returned unchanged, and mChangeInputStream keeps its earlier
                // value, which is null on a new instance.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, including a failed connection or write, is collapsed into -1.
            returnValue = -1;
        } finally {
            // Runs on success and on failure, so the connection is always released and the field
            // cleared.
            if (mUrlConn != null)
                mUrlConn.disconnect();
            mUrlConn = null;
        }

        return returnValue;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order. Only
     * the values are URL-encoded; for example {q: "a b"} becomes "q=a+b". A null value becomes the
     * text "null".
     */
    protected String buildParameters(Map<String, Object> params)
            throws IOException {
        StringBuilder builder = new StringBuilder();

        // 파라미터체크
        if (params == null) {
            return "";
        }

        Iterator<String> i = params.keySet().iterator();

        while (i.hasNext()) {
            String key = i.next();
            builder.append(key);
            builder.append("=");
            builder.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            if (i.hasNext()) {
                builder.append("&");
            }
        }
        return builder.toString();
    }

    public String getInputStreamToString() {
        return mChangeInputStream;
    }

}
