package q.count5.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;

import java.util.Calendar;

// service extends JobIntentService so that it can be queued by the alarm receiver
public class QService extends JobIntentService 
{
	/**
	 * JobIntentService needs the same job id for every piece of work queued for this class, so it
	 * must not change.
	 */
	public static final int JOB_ID = 1;
	public static final int QNOTIFICATION_ID = 1;
	private static final int MAX_SIGNIN_FAILURES = 10;  // max failed sign-ins before we stop retrying
	static PowerManager.WakeLock m_WakeLock = null;
	private static boolean isBoot = false;  // true if started as a boot receiver rather than alarm
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		intent.getExtras();
		int rc = super.onStartCommand(intent, flags, startId);
		Util.DebugLog("onstartcommand");
		return rc;
	}
	
	public static void enqueueWork(Context context, Intent work) 
	{
		enqueueWork(context, QService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(Intent intent) 
	{
		try 
		{
			// The failure count is kept in preferences, so a lockout lasts across restarts until
			// ClearLockout runs.
			if (LockedOut())
			{
				// already had too many signin failures - do nothing
			}
			else
			{
				synchronized(this)
				{
					MobileCheckIn();  // contact the server
					// If MobileCheckIn throws, including the not-configured and lockout cases, the
					// alarm is not set again, and check-ins stop until the app or a reboot sets
					// one.
					SetAlarm(getApplicationContext(), 60, false);	// reset the alarm
				}
			}
		}
		catch (Exception ex)
		{
			Util.DebugLog(ex.getMessage());
		}
		finally 
		{
			// This runs on every path, even when the job returns early.
			ReleaseLock();  // don't need to lock the service anymore
		}
	}
	
	// set a one-time alarm 
	public static void SetAlarm(Context context, int minutes, boolean isBootup)
	{
        Calendar cal = Calendar.getInstance(); 
        Intent arintent = new Intent(context, AlarmReceiver.class);
        
        isBoot = isBootup;  // save if this is a boot up indication

        // The fixed request code and FLAG_UPDATE_CURRENT make each call replace the earlier alarm
        // instead of adding another.
        PendingIntent sender = PendingIntent.getBroadcast(context, 123456, arintent, PendingIntent.FLAG_UPDATE_CURRENT);
        // For example, 60 minutes set at 00:30 fires at 01:30, inside the daily check-in hour.
        cal.add(Calendar.MINUTE, minutes);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
		// wake the device when the alarm goes off
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	// contact the server
	private void MobileCheckIn() throws QException
	{
   		Server svr = new Server(this);
		if (!svr.IsConfigured())
			throw new QException(1, null);  // don't do anything until a sign-in has succeeded first
     	
		int rc;
    	if (QActivity.acct_id == -1)
    	{
        	// we haven't signed in since the app started so use the default credentials
      		try
    		{
    			rc = svr.Login();
    		}
    		catch (QException ex)
    		{
    			rc = ex.m_rc;
    		}
    		
    		if (rc != 0)
    		{
    			if (NewLockout(rc))
    				throw new QException(1, null);   // had too many failures so give up
    			// A failure that is not a lockout just returns, so the next alarm tries again.
    			return;
    		}
        	else
        	{
        		MyFireBaseInstanceIDService.UpdateToken(this.getApplicationContext());  // double check that the server has the latest push token
        	}
    	}

    	// check in once a day during the 1 am hour
    	int curhour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    	// Alarms are about an hour apart, so usually one run a day falls in this hour.
    	if (curhour == 1)
    	{
    		try
    		{
    			rc = svr.MobileCheckIn();
    		}
    		catch (QException ex)
    		{
    			rc = ex.m_rc;
    		}
    		Util.DebugLog("MobileCheckIn rc="+Integer.toString(rc));
    		if (rc == 0)
    			ClearLockout(this);
    		// check for errors that could mean that this user was deleted or otherwise won't be able log back in
    		else if (NewLockout(rc))
    			throw new QException(1, null);   // had too many failures so give up
    	}
   	}

	// return true if we've had too many login failures
	private boolean LockedOut()
	{
		boolean rc = false;

		SharedPreferences settings = getApplicationContext().getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			int cnt = settings.getInt("signin_fail_cnt", 0);
			if (cnt >= MAX_SIGNIN_FAILURES)
				rc = true;
		}
		return rc;
	}
	
	// check for errors during sign-in that might mean that this user was deleted or otherwise can't log back in
	private boolean NewLockout(int rc)
	{
		boolean is_lockout = false;
		// Only these result codes count toward a lockout; other failures are retried without
		// limit.
		if (rc == 21 || rc == 2 || rc == 10 || rc == 14)
		{
			SharedPreferences settings = getApplicationContext().getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE);
			if (settings != null)
			{
				int cnt = settings.getInt("signin_fail_cnt", 0);
				int dom = settings.getInt("signin_fail_day", -1);
				// Only one failure is counted per day, so a lockout takes at least ten separate
				// days.
				int today = Calendar.getInstance().get(Calendar.DATE);
				// count at most one failure per day
				if (dom != today)
				{
					cnt++;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("signin_fail_cnt", cnt);
					editor.putInt("signin_fail_day", today);
					editor.commit();
					if (cnt >= MAX_SIGNIN_FAILURES)
						is_lockout = true;
				}
			}
		}
		return is_lockout;
	}
	
	// clear the history of login failures
	public static void ClearLockout(Context context)
	{
		 SharedPreferences settings = context.getApplicationContext().getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE);
	    if (settings != null)
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		// Removing both keys brings back the defaults: count 0, day -1.
    		editor.remove("signin_fail_cnt");
    		editor.remove("signin_fail_day");
    		editor.commit();
    	}
	}
	
	public static void SetLock(Context context)
	{
		if (m_WakeLock == null)
			m_WakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "qwaitlock");
		// A wake lock is reference counted by default, so each acquire needs its own release.
		m_WakeLock.acquire();
	}
	
	public static void ReleaseLock()
	{
		if (m_WakeLock != null)
		{
			m_WakeLock.release();
		}
	}
	
}
