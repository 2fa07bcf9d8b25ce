package q.count5.com;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

// handle callback to get the push token 
public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService
{
	private static Context my_context = null;  // context to use for shared preferences and to update the server
	
	@Override
	// overide the onTokenRefresh function to capture the token value
    public void onTokenRefresh() 
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null token is not saved, so a later UpdateToken asks for one again.
        if (refreshedToken != null)
        {
        	// The context must be set before SaveToken, because the static helpers read
        	// my_context.
        	my_context = getApplicationContext();
        	SaveToken(refreshedToken);
        	SendToken();
        }
    }
    
	// method to save the token in our shared preferences
    private static void SaveToken(String token)
    {
     	SharedPreferences settings = my_context.getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE);
    	if (settings != null)
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString("PushToken", token);
    		editor.commit();
    	}
    }

	// method to get the token from our shared preferences
    private static String LoadToken()
    {
     	SharedPreferences settings = my_context.getSharedPreferences(Server.PREFS_NAME, Context.MODE_PRIVATE);
    	// An empty string means no token has been saved.
    	return settings != null ? settings.getString("PushToken","") : "";
     }
    
    // method to send the token to the server
    private static void SendToken()
    {
    	String token = LoadToken();
     	if (!token.equals(""))
    	{
    		Server svr = new Server(my_context);
    		// Until a sign-in has configured the server, the token stays only in preferences and
    		// UpdateToken sends it later.
    		if (svr.IsConfigured())
    		{
    			try
    			{
    				// Errors are swallowed so a failed send never stops startup or the check-in.
    				svr.DeviceEdit(token);
    			}
    			catch (Exception ex)
    			{
    				// ignore errors
    			}
    		}
    	}
    }

    // this method is called on startup to make sure the server has the latest token
    public static void UpdateToken(Context context)
    {
    	// The first context given is kept, and later calls don't replace it.
    	if (my_context == null)
    		my_context = context;
    	String token = LoadToken();
        // no saved token so ask firebase for one (may be null)
    	if (token.equals(""))
        {
        	token = FirebaseInstanceId.getInstance().getToken();
        	if (token == null)
        		token = "";
        	else
        		SaveToken(token);  // save token in shared preferences
        }
     	// A saved token is sent again on every call, even if it has not changed.
     	if (!token.equals(""))
    		SendToken();  // send token to server
    }
}
