/*
 * Drives the single-field sign-in screen against the server replacement that ServerTestBase
 * starts. Each test types a user and clicks sign in, then checks the outcome: an immediate message
 * for an empty user, an OK finish for an SSO account, a hand-off to the password screen for other
 * accounts, and the server's error text for an unknown user.
 */
package q.count5.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginSSOScreenTest extends ServerTestBase {

    /**
     * setup() runs the full create-start-resume lifecycle, so the layout is inflated before its
     * fields are filled.
     */
    private LoginSSOScreen signIn(String user) {
        LoginSSOScreen screen = Robolectric.buildActivity(LoginSSOScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.user)).setText(user);
        screen.findViewById(R.id.signin).performClick();
        return screen;
    }

    @Test
    public void emptyUserIsInvalidWithoutServerCall() {
        LoginSSOScreen screen = signIn("");
        assertEquals("version 3.24", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        // shown at once, with no thread started to call the server
        assertEquals("Invalid login", shown());
    }

    @Test
    public void ssoAccountSignsIn() throws Exception {
        LoginSSOScreen screen = signIn("sso@example.com");
        // waitFor keeps idling the main looper until the screen finishes, so whatever the click
        // posted back gets to run.
        Launch.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(QActivity.acct_id == 7 && QActivity.is_sso);
    }

    @Test
    public void passwordAccountOpensPasswordSignInAndPassesItsResultBack() throws Exception {
        LoginSSOScreen screen = signIn(ANN);
        Activity login = Launch.openNext(screen);
        assertTrue(login instanceof LoginScreen && !screen.isFinishing());
        // receiveResult delivers the password screen's result to this screen's onActivityResult; a
        // cancel there is expected to finish this screen with the same code.
        shadowOf(screen).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void unknownUserShowsServerCodeMessage() throws Exception {
        signIn("nobody@example.com");
        // The server replacement answers 21 for a user it has no account for, so the message must
        // be the app's text for that code.
        assertEquals(Util.ErrorMsg(21), message());
    }
}
