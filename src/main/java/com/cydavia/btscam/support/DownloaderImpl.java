/*
 * Serves NewPipe extractor requests over HttpURLConnection. execute opens the request URL and
 * gives HTTPS connections a TLS socket factory. It applies 30-second connect and read timeouts,
 * then reads the whole body, an error body included, into a UTF-8 string. That string goes into a
 * Response with the status and the connection's final URL. The socket factory is fixed at init and
 * shared by every call.
 */
package com.cydavia.btscam.support;

import androidx.annotation.Nullable;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * NewPipe's HTTP client for the app: each GET goes out through HttpURLConnection, HTTPS ones
 * over the given socket factory or, when none is given, over TLSSocketFactoryCompat.
 */
public class DownloaderImpl extends Downloader {
    /**
     * Null here means each HTTPS connection gets TLSSocketFactoryCompat.getInstance() at request
     * time instead.
     */
    private final SSLSocketFactory sslSocketFactory;

    private DownloaderImpl(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Accepts null; the choice of factory is then deferred to each HTTPS request.
     */
    public static DownloaderImpl init(@Nullable SSLSocketFactory sslSocketFactory) {
        return new DownloaderImpl(sslSocketFactory);
    }

    @Override
    public Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        // Plain http connections skip this block and keep the platform's default socket handling.
        if (connection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        sslSocketFactory != null ? sslSocketFactory : TLSSocketFactoryCompat.getInstance());
            } catch (GeneralSecurityException e) {
                // Wrapped so the failure leaves through execute's IOException signature; in that
                // case the request is never sent.
                throw new IOException(e);
            }
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);

        // Asking for the status code is what sends the request, so the timeouts above must be set
        // before this line.
        int code = connection.getResponseCode();
        // For 400 and above, getInputStream would throw, so the error stream is read instead. That
        // stream may be null when there is no body, which leaves the body empty.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
        }
        // getURL is read after the exchange, so if the connection followed a redirect it names the
        // final address rather than request.url().
        return new Response(code, connection.getResponseMessage(), body.toString("UTF-8"),
                connection.getURL().toString());
    }
}
