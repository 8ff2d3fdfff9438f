/*
 * Adapts the platform's default TLS socket factory to the Apache HTTP client's layered socket
 * interface. The client either asks connectSocket to open a new TLS connection, or hands an
 * already connected socket to the four-argument createSocket to be wrapped in TLS.
 */
package com.talronor.wszystko.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https scheme's socket factory of ApiClient: TLS sockets of the platform's default SSL
 * context.
 */
public class SslSocketFactory implements LayeredSocketFactory {

    private final javax.net.ssl.SSLSocketFactory factory = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        Socket socket = sock != null ? sock : createSocket();
        // Binding happens only when a local address or a positive port is given; a negative port
        // becomes 0, meaning any free port, and a null address means the wildcard address.
        if (localAddress != null || localPort > 0)
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        // The read timeout is set before the handshake that follows, so it bounds a stalled
        // handshake too; the handshake runs here so that TLS failures come out of connectSocket
        // and not out of the first read.
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        ((SSLSocket) socket).startHandshake();
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }
}
