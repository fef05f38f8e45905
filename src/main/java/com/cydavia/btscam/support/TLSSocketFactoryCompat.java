/*
 * Produces TLS sockets from a default SSL context and limits each one to TLS 1.1 and 1.2 before
 * handing it back. Every createSocket overload delegates to the wrapped factory and passes the
 * result through enableTLSOnSocket. The cipher suite queries delegate unchanged. getInstance
 * builds the factory on its first call and returns that cached one afterward.
 */
package com.cydavia.btscam.support;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactoryCompat extends SSLSocketFactory {


    private SSLSocketFactory internalSSLSocketFactory;

    private static TLSSocketFactoryCompat instance;

    public TLSSocketFactoryCompat() throws KeyManagementException, NoSuchAlgorithmException {

        SSLContext context = SSLContext.getInstance("TLS");

        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();

    }

    public static TLSSocketFactoryCompat getInstance() throws NoSuchAlgorithmException, KeyManagementException {

        // The first successful construction is cached. If the constructor throws, instance stays
        // null, so the next call tries again.
        if (instance != null) {
            return instance;
        }

        return (instance = new TLSSocketFactoryCompat());

    }


    @Override
    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLSOnSocket(Socket socket) {

        // Only SSLSocket results are narrowed; other sockets pass through as they are.
        // setEnabledProtocols throws IllegalArgumentException if the platform lacks one of the
        // listed protocols, and that unchecked exception reaches the caller.
        if (socket != null && (socket instanceof SSLSocket)) {

            ((SSLSocket) socket).setEnabledProtocols(new String[]{
                    "TLSv1.1", "TLSv1.2"});

        }
        return socket;
    }

}
