/*
 * Exercises the user-and-password sign-in screen against the server replacement. A correct
 * password finishes with OK and leaves the password in the preferences, while a wrong one shows
 * "Invalid login". An account that must change its password opens PasswordScreen, the user name
 * "go" switches servers locally, and the forgot-password link opens the server's reset page.
 */
package q.count5.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginScreenTest extends ServerTestBase {

    /**
     * Both fields are filled before the click, since the click reads them; the screen is returned
     * so callers can wait on it.
     */
    private LoginScreen signIn(String user, String pwd) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.user)).setText(user);
        ((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
        screen.findViewById(R.id.signin).performClick();
        return screen;
    }

    @Test
    public void rightPasswordSignsInAndStoresCredentials() throws Exception {
        LoginScreen screen = signIn(ANN, ANN_PWD);
        Launch.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ANN_PWD, prefs().getString("Pwd", ""));
        assertEquals(101, QActivity.user_id);
    }

    @Test
    public void wrongPasswordIsInvalidLogin() throws Exception {
        signIn(ANN, "wrong");
        assertEquals("Invalid login", message());
    }

    @Test
    public void expiredPasswordOpensPasswordChange() throws Exception {
        assertTrue(Launch.openNext(signIn("new@example.com", "Start123")) instanceof PasswordScreen);
    }

    @Test
    public void goCommandsSwitchServerWithoutSignIn() {
        // With user "go" the password field holds the command: an address selects that test server
        // and "c" selects the count5q server. shown() is read right after each click, so these
        // messages must appear without waiting on the server.
        signIn("go", "127.0.0.1:9");
        assertEquals("set to test server 127.0.0.1:9", shown());
        assertEquals("127.0.0.1:9", prefs().getString("TestIp", ""));

        signIn("go", "c");
        assertEquals("set to count5q server", shown());
        assertFalse(prefs().getBoolean("IsTest", true));
    }

    @Test
    public void forgotPasswordOpensServerPasswordPage() throws Exception {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        screen.findViewById(R.id.forgotpwd).performClick();
        WebView web = Launch.openNext(screen).findViewById(R.id.webview);
        // The page address comes from the test-server setting that ServerTestBase writes, hence
        // plain http and the replacement's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/qcentral/ui/login/password.aspx", shadowOf(web).getLastLoadedUrl());
    }
}
