/*
 * Wraps another SSLSocketFactory so that each SSL socket it creates gets TLSv1.1 and TLSv1.2
 * switched on, if the socket supports at least one of them. Each createSocket overload forwards
 * its arguments to the delegate and passes the result through enableTls. Cipher-suite queries go
 * straight to the delegate. HttpsRequest installs this factory only on API levels up to KITKAT.
 */
package com.pridalio.android.toastappbase.httpclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory class that supports TLSv1.1, 1.2
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TLSSocketFactory(SSLSocketFactory factory) {
        delegate = factory;
    }

    /**
     * enable TLS
     * @param socket socket
     * @return Socket
     */
    private static Socket enableTls(Socket socket) {
        // Null and non-SSL sockets are returned unchanged, so a plain socket from the delegate
        // passes through untouched.
        if (socket != null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket) socket;

            if (hasTlsProtocol(sslSocket)) {
                // Overwrites the whole enabled list with exactly these two names, so any protocol
                // enabled before, such as TLSv1, is turned off.
                sslSocket.setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
            }
        }
        return socket;
    }

    private static boolean hasTlsProtocol(SSLSocket socket) {
        String[] supportedProtocols = socket.getSupportedProtocols();

        // Returns true as soon as either version appears. A socket that lists neither keeps its
        // default protocols.
        for (String protocol : supportedProtocols) {
            if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls(socket);
    }

    /**
     * Layers SSL over an already connected socket. autoClose is passed to the delegate unchanged
     * before TLS is enabled.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket createdSocket = delegate.createSocket(socket, host, port, autoClose);
        return enableTls(createdSocket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
