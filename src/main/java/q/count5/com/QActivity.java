package q.count5.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.security.ProviderInstaller;

import javax.net.ssl.HttpsURLConnection;

// main launcher screen 
public class QActivity extends Activity implements ThreadCallback
{
	// q version info
	public static int major_version = 3;
	public static int minor_version = 24;
	// server version to require for the app
	public static int required_server_major_version = 5;
	public static int required_server_minor_version = 2;
	// device info to send to the server
	public static String device_mfg = "android";
	public static String device_model = "";
	public static String device_id = "";
	/**
	 * These fields are filled in by the sign-in code, and acct_id stays -1 until then; QService
	 * checks that value to decide whether to log in.
	 */
	public static int user_id = -1;
	public static int acct_id = -1;
	public static String acct_name = "";
	public static boolean is_super_user = false;
	public static String token = "";
	public static boolean is_sso = false; // true if the user signs in via sso
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // fix android ssl bugs if possible
        try
        {
        	// The default factory is replaced before any server thread starts, so every
        	// HttpsURLConnection uses it.
        	HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
        	// installIfNeeded throws when Google Play services is not available, and the app then
        	// goes on with the platform provider.
        	ProviderInstaller.installIfNeeded(getApplicationContext());
        }
        catch (Exception ex)
        {
        	// ignore errors here
        }
    	device_model = Build.MODEL;
    	
    	// load the users credentials or login if necessary and begin the app
        ScreenThread thread = new ScreenThread(this, "");
		thread.start();
    }

    @Override
    public void onStart()
    {
		super.onStart();
   }
    
    @Override
	public Activity GetActivity()
	{
		return this;
	}

    // method to get credentials and start the app in a background thread
    @Override
	public int ScreenThreadRun(String func)
	{
		// rc stays 0 on the token path, and ScreenThreadDone ignores it there.
		int rc = 0;
		
		// the push token is updated separately once the user is logged in
		if (func.equals("token"))
			MyFireBaseInstanceIDService.UpdateToken(this.getApplicationContext());
		else
		{
			Server svr = new Server(this);
			try
			{
				rc = svr.GetLogin();
			}
			catch (QException ex)
			{
				rc = ex.m_rc;
			}
			// Login is tried only after GetLogin has succeeded.
			if (rc == 0)
			{
				try
				{
					rc = svr.Login();  // login if needed
				}
				catch (QException ex)
				{
					rc = ex.m_rc;
				}
			}
			if (rc != 0)
			{
				try  // wait a little before showing the sign-in screen
				{
					// This runs in the background thread, so it waits 2000 ms (two seconds) before
					// the sign-in screen opens without freezing the UI.
					Thread.sleep(2000);
				}
				catch (InterruptedException ex)
				{
					// ignore the sleep error
				}
			}
		}
		return rc;
	}

	// handle the return code from starting the app - either prompt to sign-in or start the app
    @Override
	public void ScreenThreadDone(int rc, String func)
	{
		if (func.equals("token"))
		{
			// no action to take here - token was updated in the server if possible
		}
		else
		{
        	if (rc == 0)
        		StartQScreen();		// start the app if we have credentials
        	else
        	{
        		// didn't have credentials or couldn't sso so sign in explicitly
            	Intent intent = new Intent(this, LoginSSOScreen.class);
           		// Any nonzero rc, not only missing credentials, leads to the sign-in screen.
           		startActivityForResult(intent, R.layout.loginsso);
        	}
		}
	}
    
    // called after a screen returns to handle the result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (requestCode)
    	{
    	case R.layout.loginsso:
    		// Any result other than RESULT_CANCELED starts the app.
    		if (resultCode == Activity.RESULT_CANCELED)
    			finish();  // sso screen return cancelled so quit since this screen can't continue
    		else
    			StartQScreen();   // start the app
    		break;
    	case R.layout.web:
    		// web screen returned so finish
    		finish();
    		break;
      	default:
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    // start the app
    private void StartQScreen()
    {
    	// set an alarm to check in with the server
    	Util.DebugLog("QActivity set alarm");
        // The first check-in comes after sixty minutes, and each job run then sets the alarm for
        // another hour.
        QService.SetAlarm(this, 60, false);
        
        // get the user's push token in a background thread
        ScreenThread thread = new ScreenThread(this, "token");
        // The "token" tag sends ScreenThreadRun to the push token update instead of sign-in.
        thread.start();
        
        // the app's UI is a web screen
        Intent intent = new Intent(this, WebScreen.class);
   		startActivityForResult(intent, R.layout.web);
    }
}
