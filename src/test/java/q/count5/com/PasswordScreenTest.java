/*
 * Opens the password change screen for an account that must change its password and checks both
 * ways in. Without extras (forced), the old password is filled in and locked and there is no
 * cancel. With "is_manual", the old-password field is empty and cancel finishes with
 * RESULT_CANCELED. It also checks refusals made on the screen and one made by the server.
 */
package q.count5.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordScreenTest extends ServerTestBase {

    /**
     * Credentials are stored before the activity is built, since on creation the screen is
     * expected to fill the old-password field from them.
     */
    private PasswordScreen open(Intent intent) {
        store("new@example.com", "Start123");
        return Robolectric.buildActivity(PasswordScreen.class, intent).setup().get();
    }

    private static void change(PasswordScreen screen, String pwd, String confirm) {
        ((EditText) screen.findViewById(R.id.newpwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.confirmpwd)).setText(confirm);
        screen.findViewById(R.id.changepwd).performClick();
    }

    @Test
    public void expiredPasswordIsChanged() throws Exception {
        PasswordScreen screen = open(new Intent());
        EditText old = screen.findViewById(R.id.oldpwd);
        assertEquals("Start123", old.getText().toString());
        assertFalse(old.isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cancel).getVisibility());

        change(screen, "Better123", "Better123");
        Launch.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Better123", prefs().getString("Pwd", ""));
    }

    @Test
    public void manualChangeCanBeCancelled() {
        PasswordScreen screen = open(new Intent().putExtra("is_manual", true));
        assertEquals("", ((EditText) screen.findViewById(R.id.oldpwd)).getText().toString());
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void badNewPasswordsAreRefused() throws Exception {
        PasswordScreen screen = open(new Intent());
        change(screen, "", "");
        assertEquals("New password required", shown());
        change(screen, "Better123", "Better124");
        assertEquals("Password mismatch", shown());
        // Empty and mismatched entries are refused at once, while "Short1" passes those checks. It
        // is refused only when the server answers 29 for a password under 8 characters, hence the
        // wait.
        change(screen, "Short1", "Short1");
        Launch.waitFor(() -> shown().equals("Password too short"));
        assertFalse(screen.isFinishing());
    }
}
