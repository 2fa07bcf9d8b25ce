/*
 * Wraps the platform's default TLS socket factory so that every socket it creates allows only TLS
 * 1.1 and 1.2. The constructor builds the inner factory once from a default-initialized
 * SSLContext. Each createSocket overload delegates to that factory and passes the result through
 * EnableTLS, while the cipher-suite queries pass through unchanged.
 */
package q.count5.com;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that enables TLS 1.1 and 1.2, which older Android versions leave off
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * The inner factory that every call delegates to; it is set once in the constructor and never
     * replaced.
     */
    private SSLSocketFactory m_Factory;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make SSLContext use the installed
        // defaults, so server certificates are checked the platform's usual way.
        context.init(null, null, null);
        m_Factory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return m_Factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return m_Factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return EnableTLS(m_Factory.createSocket());
    }

    /**
     * Layers TLS over a socket that is already connected, and that layered socket gets the same
     * protocol list.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return EnableTLS(m_Factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return EnableTLS(m_Factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return EnableTLS(m_Factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return EnableTLS(m_Factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return EnableTLS(m_Factory.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Replaces rather than extends the enabled list, so TLS 1.0 and TLSv1.3 end up off; a socket
     * that is not an SSLSocket passes through untouched. setEnabledProtocols throws
     * IllegalArgumentException if the provider lacks either name.
     */
    private Socket EnableTLS(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
