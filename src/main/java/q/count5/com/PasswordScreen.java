package q.count5.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

// change password login screen
public class PasswordScreen extends Activity implements ThreadCallback
{	
	/**
	 * False means the screen opened because the password expired; the caller sets is_manual for a
	 * change the user chose.
	 */
	private Boolean m_IsManual = false;
	private EditText m_OldPassword;
	private EditText m_NewPassword;
	private EditText m_ConfirmPassword;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        
        // detect if change password was manually selected
        // or automatically launched if current password is expired
        Bundle extras = getIntent().getExtras();
 		// With no extras m_IsManual stays false, which is the expired-password flow.
 		if (extras != null)
 			m_IsManual = extras.getBoolean("is_manual");

   		m_OldPassword = (EditText) findViewById(R.id.oldpwd);
   		m_NewPassword = (EditText) findViewById(R.id.newpwd);
   		m_ConfirmPassword = (EditText) findViewById(R.id.confirmpwd);
        
    	Button b = (Button) findViewById(R.id.changepwd);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	ChangePwd();
            }
        });

    	b = (Button) findViewById(R.id.cancel);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	Cancel();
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
        
        // fill in the current email
 	   	Server svr = new Server(this);
        EditText user = (EditText) findViewById(R.id.user);
   		user.setText(svr.m_User);
      	user.setEnabled(false); // email can't be changed here
        
        if (m_IsManual)
        	// user has to type in the old password
        	m_OldPassword.requestFocus();
        else
        {
        	// password expired so prefill in the old password and disable it's edit
        	m_OldPassword.setEnabled(false);
        	// The stored password is used as the old one, so the user only types the new password.
        	m_OldPassword.setText(svr.m_Pwd);
 			findViewById(R.id.cancel).setVisibility(View.INVISIBLE); // can't cancel out of expired password
        	m_NewPassword.requestFocus();
        }
    }
    
    // change password after validating the fields
    public void ChangePwd()
    {
   		// The old password is checked only in the manual flow, because the expired flow prefills
   		// it.
   		if (m_IsManual && m_OldPassword.getText().toString().equals(""))
   			Util.MsgBox(this, "Login required");
   		else if (m_NewPassword.getText().toString().equals(""))
   			Util.MsgBox(this, "New password required");
   		else if (!m_NewPassword.getText().toString().equals(m_ConfirmPassword.getText().toString()))
   			Util.MsgBox(this, "Password mismatch");
   		else
   		{
   			// call server in a background thread since it may take a while
   			ScreenThread thread = new ScreenThread(this, "");
   			thread.start();
   		}
    }
    
	@Override
	public Activity GetActivity()
	{
		return this;
	}

	// call server in backgound for change password
	@Override
	public int ScreenThreadRun(String func)
	{
		int rc;
   		Server svr = new Server(this);
		try
		{
			// The old password is read even when its field is disabled, so the prefilled value is
			// sent.
			rc = svr.ChangePwd(m_OldPassword.getText().toString(), m_NewPassword.getText().toString());
		}
		catch (QException ex)
		{
			rc = ex.m_rc;
		}
		return rc;
	}

	// check change password results and handle them (either done or returned message)
	@Override
	public void ScreenThreadDone(int rc, String func)
	{
		if (rc == 0)
		{
			// RESULT_OK lets LoginScreen pass the success on to its own caller.
			setResult(Activity.RESULT_OK);
			finish();											
		}
		else
		{
			String m = Util.ErrorMsg(rc);
			Util.MsgBox(this, m);
		}
	}
	
    public void Cancel()
    {
		// Cancel is hidden in the expired flow, so only a manual change can get here.
		setResult(Activity.RESULT_CANCELED);
		finish();											
    }
    
    // forgot password
    public void ForgotPwd()
    {
    	Util.ForgotPwd(this);
    }
}
