/*
 * Supplies TLS sockets to Apache HttpClient from its own SSLContext rather than from the
 * superclass's. The constructor hands the trust store to the superclass and builds a TLS context.
 * Both createSocket overrides draw sockets from that context, and the layered variant also checks
 * the host name before returning.
 */
package com.milario.prilelix.utilities;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {

    SSLContext sslContext;

    public MySSLSocketFactory(KeyStore truststore) throws
            KeyManagementException,
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException {
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        // Null trust managers make the context use the platform's default certificate validation
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The superclass's host name verifier throws an IOException on a mismatch, so a socket for
        // the wrong host never reaches the caller.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }


}
