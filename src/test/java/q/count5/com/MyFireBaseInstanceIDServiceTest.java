/*
 * Checks that a push token refresh saves the token locally in both cases, and sends it to the
 * server only when credentials are already stored.
 */
package q.count5.com;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFireBaseInstanceIDServiceTest extends ServerTestBase {

    private void refresh() {
        Robolectric.buildService(MyFireBaseInstanceIDService.class).create().get().onTokenRefresh();
    }

    @Test
    public void signedInTokenIsSavedAndSent() {
        store(ANN, ANN_PWD);
        refresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("PushToken", ""));
        assertEquals(token, server.accounts.get(ANN).pushToken);
    }

    @Test
    public void tokenBeforeSignInIsSavedNotSent() {
        refresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("PushToken", ""));
        // Every account still has the empty token the server starts it with, so nothing reached
        // the server's DeviceEdit method.
        server.accounts.values().forEach(a -> assertEquals("", a.pushToken));
    }
}
