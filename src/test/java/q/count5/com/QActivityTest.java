/*
 * Starts the launcher activity and follows the screen it opens. With nothing stored, that is the
 * SSO sign-in screen; with stored credentials, it is the web UI opened with a fresh session token.
 */
package q.count5.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QActivityTest extends ServerTestBase {

    @Test
    public void nothingStoredOpensSsoSignIn() throws Exception {
        Activity next = Launch.openNext(Robolectric.buildActivity(QActivity.class).setup().get());
        assertTrue(next instanceof LoginSSOScreen);
    }

    @Test
    public void storedUserSignsInToWebUiAndClosingItFinishes() throws Exception {
        store(ANN, ANN_PWD);
        QActivity q = Robolectric.buildActivity(QActivity.class).setup().get();
        Activity web = Launch.openNext(q);

        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + server.port() + "/qcentral/ui/default.aspx?token=" + QActivity.token, url);
        // Fetching the page from the server proves the token is a live session there, not just
        // text in the address.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Signed in as " + ANN));
        }

        // Reporting the web screen closed with RESULT_CANCELED is expected to make the launcher
        // finish too.
        shadowOf(q).receiveResult(web.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(q.isFinishing());
    }
}
