package q.count5.com;

import android.app.Activity;

/**
 * Interface for callbacks from a screen thread into its owner activity to run and finish.
 */
public interface ThreadCallback {

    Activity GetActivity();

    int ScreenThreadRun(String func);

    void ScreenThreadDone(int rc, String func);
}
