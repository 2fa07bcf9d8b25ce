package q.count5.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
	// alarm expired so enqueue a services job to check in
	@Override
    public void onReceive(Context context, Intent intent)
    {
		Util.DebugLog("Alarm onReceive");
		QService.SetLock(context);  // held until the job's onHandleWork releases it
		// The job reads nothing from the intent, so an empty one is enough.
		QService.enqueueWork(context, new Intent()); 
    }
}
