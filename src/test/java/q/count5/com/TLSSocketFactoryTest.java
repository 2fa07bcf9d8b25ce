/*
 * Checks that an unconnected socket from TLSSocketFactory has TLS 1.2 among its enabled protocols.
 */
package q.count5.com;

import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

import org.junit.Test;

public class TLSSocketFactoryTest {

    @Test
    public void socketsHaveTls12Enabled() throws Exception {
        try (Socket socket = new TLSSocketFactory().createSocket()) {
            assertTrue(Arrays.asList(((SSLSocket) socket).getEnabledProtocols()).contains("TLSv1.2"));
        }
    }
}
