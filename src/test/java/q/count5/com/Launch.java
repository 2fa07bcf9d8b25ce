package q.count5.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here; no test: run it by
 * mvn test -Dtest=Launch -Dport=PORT [-Duser=USER -Dpwd=PASSWORD]
 * with the Q server replacement (stubs/server) listening on PORT.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        useServer(app, Integer.parseInt(System.getProperty("port", "8085")));
        if (System.getProperty("user") != null) {
            app.getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString("User", System.getProperty("user"))
                    .putString("Pwd", System.getProperty("pwd", "")).commit();
        }
        Activity screen = openNext(Robolectric.buildActivity(QActivity.class).setup().get());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (screen instanceof WebScreen) {
            WebView web = screen.findViewById(R.id.webview);
            System.out.println("URL: " + shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Writes the app's own test-server setting: the Q server replacement on this machine. */
    static void useServer(Context app, int port) {
        SharedPreferences.Editor editor = app.getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsTest", true);
        editor.putString("TestIp", "127.0.0.1:" + port);
        editor.commit();
    }

    /** Runs the main looper, as Android would, until the condition holds (at most 20 seconds). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the screen that the activity starts, then opens it as Android would. */
    static Activity openNext(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
