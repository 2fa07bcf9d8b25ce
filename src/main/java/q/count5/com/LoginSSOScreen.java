package q.count5.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

// screen to sign-in to q if this is a sso login attempt
public class LoginSSOScreen extends Activity implements ThreadCallback
{	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsso);

        try 
    	{
    		// A missing package name only leaves the version label unset.
    		String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
    		TextView tv = (TextView) findViewById(R.id.version);
    		tv.setText("version "+version);
    	} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
    	}
        
    	Button b = (Button) findViewById(R.id.signin);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	SignIn();
            }
        });
    }
    
    // sign in
    public void SignIn()
    {
   		EditText user = (EditText) findViewById(R.id.user);

   		// The user field is required before any server call is made.
   		if (user.getText().toString().equals(""))
   			Util.MsgBox(this, Util.ErrorMsg(3));
   		else
   		{
   			// server call may take a while so run it on a thread
   			ScreenThread thread = new ScreenThread(this, "");
   			thread.start();
   		}
    }
    
	@Override
	public Activity GetActivity()
	{
		return this;
	}
    
	// called in a background thread now sign in
	@Override
	public int ScreenThreadRun(String func)
	{
		int rc;
   		EditText user = (EditText) findViewById(R.id.user);
   		Server svr = new Server(this);
		try
		{
			rc = svr.GetLogin(user.getText().toString());
		}
		catch (QException ex)
		{
			rc = ex.m_rc;
		}

		// Only sso users get the second login here; other users get the password screen from
		// ScreenThreadDone.
		if (rc == 0 && QActivity.is_sso)
		{
			try
			{
				rc = svr.Login();
			}
			catch (QException ex)
			{
				rc = ex.m_rc;
			}
		}
		return rc;
	}

	@Override
	public void ScreenThreadDone(int rc, String func)
	{
		if (rc == 0)
		{
			if (QActivity.is_sso)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
			else
			{
				// not an sso user so sign in with a password
				Intent intent = new Intent(this, LoginScreen.class);
		   		// The layout id doubles as the request code that onActivityResult matches.
		   		startActivityForResult(intent, R.layout.login);				
			}
		}
		else
		{
			String m = Util.ErrorMsg(rc);
			Util.MsgBox(this, m);
		}
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		switch (requestCode)
		{
		case R.layout.login:
			// pass the login result back and close ourselves
    		setResult(resultCode);
    		finish();
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    // forgot password
    public void ForgotPwd()
    {
    	Util.ForgotPwd(this);
    }
}
