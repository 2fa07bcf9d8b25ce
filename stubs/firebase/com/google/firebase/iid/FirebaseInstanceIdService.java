// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid), which
// no registry here serves: the push service calls onTokenRefresh when it issues a token; here a
// run or a test calls it, as that service would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
