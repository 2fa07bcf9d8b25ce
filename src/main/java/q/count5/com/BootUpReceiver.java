package q.count5.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Alarms do not survive a reboot, so a five minute alarm is set again here.
    	Util.DebugLog("BootUp onReceive");
    	// chain to our alarm receiver which enqueues the job
    	QService.SetAlarm(context, 5, true);
    }
}
