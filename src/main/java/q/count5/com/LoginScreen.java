/*
 * Takes a user and password, runs the sign-in off the UI thread and reports the outcome to
 * whichever screen started it through setResult. SignIn checks the fields and either handles the
 * "go" configuration entries at once or starts a ScreenThread. The thread calls ScreenThreadRun in
 * the background, then ScreenThreadDone on the UI thread, which finishes on success, opens
 * PasswordScreen when the code is -1, or shows the error text. Whatever PasswordScreen returns is
 * passed on unchanged by onActivityResult.
 */
package q.count5.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

// screen with options for logging to count5q
public class LoginScreen extends Activity implements ThreadCallback
{	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        try 
    	{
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

    	b = (Button) findViewById(R.id.forgotpwd);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	ForgotPwd();
            }
        });
        
        // set set the default user from configuration
	   	Server svr = new Server(this);
        EditText user = (EditText) findViewById(R.id.user);
   		// Fills the user field from the saved server configuration so a returning user only needs
   		// to type the password.
   		user.setText(svr.m_User);
    }
    
    // sign in
    public void SignIn()
    {
   		EditText user = (EditText) findViewById(R.id.user);
   		EditText pwd  = (EditText) findViewById(R.id.pwd);
   		String usertxt = user.getText().toString();
   		String pwdtxt = pwd.getText().toString();

   		// user and password are required
   		if (usertxt.equals("") || pwdtxt.equals(""))
   			Util.MsgBox(this, Util.ErrorMsg(3));
   		else
   		{
   	   		Server svr = new Server(this);
   			if (usertxt.equals("go") && pwdtxt.equals("q"))
   			{
   				// configure for a test server
   				svr.MakeTest();
   				Util.MsgBox(this, "set to test server "+svr.m_Server);
   				user.setText(svr.m_User);
   	   			pwd.setText(svr.m_Pwd);
   			}
   			else if (usertxt.equals("go") && pwdtxt.indexOf('.') > 0)
   			{
   				// update test server IP and reconfigure things
   				svr.SaveTestIp(pwd.getText().toString());
   				svr.MakeTest();
   				Util.MsgBox(this, "set to test server "+svr.m_Server);
   				user.setText(svr.m_User);
   	   			pwd.setText(svr.m_Pwd);
   			}
   			else if (usertxt.equals("go") && pwdtxt.equals("c"))
   			{
   				// configure for count5q
   				svr.MakeCount5q();
   				Util.MsgBox(this, "set to count5q server");
   				user.setText(svr.m_User);
   	   			pwd.setText(svr.m_Pwd);
   			}
   			else
   			{
   				// server call may take a while so run it on a thread
   		   		ScreenThread thread = new ScreenThread(this, "");
   				thread.start();
   			}
   		}
    }
    
	@Override
	public Activity GetActivity()
	{
		return this;
	}
    
	// sign in from a background thread
	@Override
	public int ScreenThreadRun(String func)
	{
		int rc;
   		EditText user = (EditText) findViewById(R.id.user);
   		EditText pwd  = (EditText) findViewById(R.id.pwd);
   		Server svr = new Server(this);
		try
		{
			rc = svr.Login(user.getText().toString(), pwd.getText().toString(), true);
		}
		catch (QException ex)
		{
			// The exception's result code becomes the return value, so ScreenThreadDone handles
			// thrown errors and returned codes the same way.
			rc = ex.m_rc;
		}
		return rc;
	}

	// sign-in done so handle the result code
	@Override
	public void ScreenThreadDone(int rc, String func)
	{
		if (rc == 0)
		{
			setResult(Activity.RESULT_OK);
			finish();											
		}
		else if (rc == -1)
		{
			// password expired so prompt to change
			Intent intent = new Intent(this, PasswordScreen.class);
	   		// The layout id doubles as the request code that onActivityResult matches.
	   		startActivityForResult(intent, R.layout.password);				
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
		case R.layout.password:
			// pass the password change result back and close ourselves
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
