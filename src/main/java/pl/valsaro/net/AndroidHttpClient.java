package pl.valsaro.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

/**
 * Stands in for android.net.http.AndroidHttpClient, which is gone from the SDK since API 23. Wraps
 * one Apache CloseableHttpClient; use one instance per request and close it afterwards.
 */
public final class AndroidHttpClient {

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        // The https socket factory is set so that the builder never touches httpclient's
        // SSLConnectionSocketFactory: its static initializer reads AllowAllHostnameVerifier.INSTANCE,
        // and the android-all jar ships an older AllowAllHostnameVerifier without that field, which
        // Robolectric loads in preference, so build() would fail with NoSuchFieldError.
        return new AndroidHttpClient(HttpClients.custom()
                .setUserAgent(userAgent)
                .setSSLSocketFactory(new TlsSocketFactory())
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /**
     * Releases the connections. Errors while closing are ignored.
     */
    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    /**
     * TLS over the platform's default SSLSocketFactory, with httpclient's default hostname check,
     * as SSLConnectionSocketFactory.getSocketFactory() would do.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        private final SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
                throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            try {
                sock.connect(remoteAddress, connectTimeout);
            } catch (IOException e) {
                sock.close();
                throw e;
            }
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, target, port, true);
            sslSocket.startHandshake();
            verifyHostname(sslSocket, target);
            return sslSocket;
        }

        private void verifyHostname(SSLSocket sslSocket, String hostname) throws IOException {
            if (!hostnameVerifier.verify(hostname, sslSocket.getSession())) {
                sslSocket.close();
                throw new SSLException("Certificate doesn't match host name " + hostname);
            }
        }
    }
}
