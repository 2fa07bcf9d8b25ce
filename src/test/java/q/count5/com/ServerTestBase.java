package q.count5.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import qserver.QServer;

/** Starts the Q server replacement on a free port and points the app's test-server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    static final String ANN = "ann@example.com", ANN_PWD = "Secret123";

    QServer server;
    Context app;

    @Before
    public void startServer() throws Exception {
        server = new QServer(0, Path.of("stubs/server/qserver/accounts.txt"));
        app = RuntimeEnvironment.getApplication();
        Launch.useServer(app, server.port());
        // the app's static state lasts as long as its process: each test is a new start
        QActivity.acct_id = -1;
        QActivity.token = "";
        QService.m_WakeLock = null;
        Field context = MyFireBaseInstanceIDService.class.getDeclaredField("my_context");
        context.setAccessible(true);
        context.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the credentials that an earlier sign-in leaves. */
    void store(String user, String pwd) {
        prefs().edit().putString("User", user).putString("Pwd", pwd).commit();
    }

    /** The text of the latest message box. */
    static String shown() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(box).getMessage().toString();
    }

    /** Waits for the message box that the screen shows, and returns its text. */
    static String message() throws InterruptedException {
        Launch.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shown();
    }
}
