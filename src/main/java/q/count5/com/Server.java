/*
 * Keeps the sign-in details and the chosen server in the "count5q" shared preferences, and runs
 * the login-related web-service calls through SoapCall. The constructor first fills defaults, then
 * loads the stored values, then picks the test or production target, and that step saves the
 * preferences again. Each call builds a SoapCall that reads m_Protocol and m_Server when it sends,
 * so the target must be set before any call. Successful logins update the stored credentials and
 * the static QActivity session fields. Failures show a dialog on the UI thread and are rethrown as
 * QException code 1.
 */
package q.count5.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapObject;

/**
 * Class to manage login to Q server
 */
public class Server {

    public String m_User;                   // user name
    /**
     * May hold the fixed SSO marker string instead of a real password after GetLogin reports an
     * SSO user.
     */
    public String m_Pwd;                    // password
    /**
     * Host name or bare IP address, with no scheme or path; SoapCall.Go adds the protocol and
     * "/qmobile/qmobile.asmx".
     */
    public String m_Server;                 // server name
    public String m_Protocol;               // http or https
    /**
     * ShowSoapError casts this to Activity, so error dialogs appear only when it really is one.
     */
    private Context m_Activity;             // parent activity for error messages
    public boolean m_IsTest;                // using the test server?
    public String m_TestIp;                 // test server IP address
    /**
     * Every preference read and write in this class uses this file name, so all of them share one
     * store.
     */
    public static final String PREFS_NAME = "count5q";

    /**
     * Constructor
     *
     * @param act activity which created the server
     */
    public Server(Context act) {
        m_User = "";
        m_Pwd = "";
        m_Server = "www.server-host.example";
        m_IsTest = false;
        m_TestIp = "";
        m_Protocol = "https";
        m_Activity = act;
        // Overwrites the defaults above with the stored user, password, test flag and test IP,
        // keeping each default when its key is absent.
        LoadCredentials();
        // Both branches call SaveCredentials, so constructing a Server also writes the current
        // credentials back to preferences.
        if (m_IsTest) {
            MakeTest();
        }
        else {
            MakeCount5q();
        }
    }

    /**
     * Is this connection status configured with user name & password
     *
     * @return yes if configured
     */
    public boolean IsConfigured() {
        // True only when both fields are non-empty; an SSO user counts as configured because m_Pwd
        // then holds the marker.
        return !(m_User.equals("") || m_Pwd.equals(""));
    }

    /**
     * Reset the user name and password to blank
     */
    public void ResetCredentials() {
        m_User = "";
        m_Pwd = "";
        // Only the stored copies are removed here; m_IsTest, m_TestIp and m_Server keep their
        // values until the next Server is built.
        SharedPreferences settings =
                m_Activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("User");
            editor.remove("Pwd");
            editor.remove("IsTest");
            editor.remove("TestIp");
            editor.commit();
        }
    }

    /**
     * Load credentials from registry
     */
    private void LoadCredentials() {
        SharedPreferences settings =
                m_Activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            m_User = settings.getString("User", "");
            m_Pwd = settings.getString("Pwd", "");
            m_IsTest = settings.getBoolean("IsTest", false);
            m_TestIp = settings.getString("TestIp", "");
        }
    }

    /**
     * Save credentials to registry
     */
    private void SaveCredentials() {
        SharedPreferences settings =
                m_Activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("User", m_User);
            editor.putString("Pwd", m_Pwd);
            editor.putBoolean("IsTest", m_IsTest);
            // TestIp is not written here; only SaveTestIp stores it, so changing the server mode
            // never loses it.
            editor.commit();
        }
    }

    /**
     * Save the test IP address in the registry
     *
     * @param ip IP address
     */
    public void SaveTestIp(String ip) {
        // m_Server does not change here; the new address takes effect on the next MakeTest call.
        m_TestIp = ip;
        SharedPreferences settings =
                m_Activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TestIp", m_TestIp);
            editor.commit();
        }
    }


    /**
     * Make server be the production domain
     */
    public void MakeCount5q() {
        m_Server = "www.server-host.example";
        m_Protocol = "https";
        m_IsTest = false;
        SaveCredentials();
    }

    /**
     * Make server be whatever the test IP is.
     */
    public void MakeTest() {
        // When no test IP has been saved, this fixed LAN address is used instead.
        if (m_TestIp.equals("")) {
            m_Server = "192.168.1.108";
        }
        else {
            m_Server = m_TestIp;
        }
        m_Protocol = "http";
        m_IsTest = true;
        SaveCredentials();
    }

    /**
     * Display an error message from a SOAP call
     *
     * @param action being attempted
     * @param ex   exception
     */
    private void ShowSoapError(String action, final Exception ex) {

        try {
            // For example, action "changing password" gives "Error changing password." followed by
            // a blank line and the exception text.
            final String m = "Error " + action + ".\n\n" + ex.toString();
            ((Activity) m_Activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.MsgBox(m_Activity, m);
                }
            });
        }
        catch (Exception e2) {
        }
    }

    /**
     * Call WS to get login info for specified user
     *
     * @return error code
     * @throws QException
     */
    public int GetLogin() throws QException {
        return GetLogin(m_User);
    }

    /**
     * Call WS to get login info for specified user
     *
     * @param user user_name to check
     * @return error code
     * @throws QException
     */
    public int GetLogin(String user) throws QException {
        int rc;
        // Code 3 is returned without any network call; Util.ErrorMsg shows it as "Invalid login".
        if (user.equals("")) {
            rc = 3;
        }
        else {
            SoapCall soap = new SoapCall("GetLogin", this);
            try {
                soap.AddParam("user", user);
                soap.Go();
                SoapObject result = soap.GetResult();
                // Property 0 holds the return code and property 1 the SSO flag; a missing property
                // or a non-numeric code throws and ends in the catch below.
                rc = Integer.parseInt(result.getProperty(0).toString());
                if (rc == 0) {
                    m_User = user;
                    QActivity.is_sso = result.getProperty(1).toString().equalsIgnoreCase("true");
                    if (QActivity.is_sso) {
                        // The marker makes IsConfigured true and passes Login's non-empty password
                        // check for SSO users.
                        m_Pwd = "@@@SSOPWD@@@";
                    }
                    else {
                        // Clears only the marker, so a user who is no longer SSO shows as
                        // unconfigured until a real password is entered.
                        if (m_Pwd.equals("@@@SSOPWD@@@")) {
                            m_Pwd = "";
                        }
                    }
                    SaveCredentials();
                }
            }
            catch (Exception ex) {
                // Every failure, including parse errors, shows a dialog and then throws QException
                // with code 1.
                ShowSoapError("getting Q login sso", ex);
                throw new QException(1, ex);
            }
        }
        return rc;
    }

    /**
     * Call WS to log in
     *
     * @return error code
     * @throws QException
     */
    public int Login() throws QException {
        return Login(m_User, m_Pwd, false);
    }

    /**
     * Call WS to log in
     *
     * @return error code
     * @throws QException
     */
    public int Login(String user, String pwd, boolean is_manual) throws QException {
        int rc;
        if (user.equals("") || pwd.equals("")) {
            rc = 3;
        }
        else {
            boolean must_change_pwd = false;
            int server_major_version = 0;
            int server_minor_version = 0;
            // time zone
            TimeZone tz1 = TimeZone.getDefault();
            Date date = new Date();
            // Whole hours, truncated toward zero, with daylight saving included for the current
            // moment; UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3:30 gives -3.
            int off = tz1.getOffset(date.getTime()) / (60 * 60 * 1000);
            SoapCall soap = new SoapCall("login_3", this);
            try {
                soap.AddParam("user", user);
                soap.AddParam("pwd", pwd);
                soap.AddParam("client_major_version", Integer.toString(QActivity.major_version));
                soap.AddParam("client_minor_version", Integer.toString(QActivity.minor_version));
                soap.AddParam("device_mfg", QActivity.device_mfg);
                soap.AddParam("device_model", QActivity.device_model);
                soap.AddParam("device_id", QActivity.device_id);
                soap.AddParam("device_misc", "");
                soap.AddParam("is_manual", is_manual ? "1" : "0");
                soap.AddParam("time_zone", Integer.toString(off));
                soap.Go();
                SoapObject result = soap.GetResult();
                // Properties 1 to 7 and 12 are read by fixed position; positions 8 to 11 are not
                // used.
                rc = Integer.parseInt(result.getProperty(0).toString());
                if (rc == 0) {
                    // The QActivity fields are written before the version check, so they stay set
                    // even when rc later becomes 25.
                    QActivity.user_id = Integer.parseInt(result.getProperty(1).toString());
                    QActivity.acct_id = Integer.parseInt(result.getProperty(2).toString());
                    QActivity.acct_name = result.getProperty(3).toString();
                    QActivity.is_super_user = result.getProperty(4).toString().equalsIgnoreCase("true");
                    server_major_version = Integer.parseInt(result.getProperty(5).toString());
                    server_minor_version = Integer.parseInt(result.getProperty(6).toString());
                    must_change_pwd = result.getProperty(7).toString().equalsIgnoreCase("true");
                    QActivity.token = result.getProperty(12).toString();
                }
            }
            catch (Exception ex) {
                ShowSoapError("logging in to Q", ex);
                throw new QException(1, ex);
            }
            if (rc == 0) {
                // Versions are packed as major*1000+minor; server 4.12 gives 4012, which is less
                // than 5000 for a required 5.0, so rc is 25 ("Invalid server version").
                if (server_major_version * 1000 + server_minor_version < QActivity.required_server_major_version * 1000 + QActivity.required_server_minor_version) {
                    rc = 25;
                } else {
                    if (must_change_pwd) {
                        // -1 asks the caller to force a password change, but the credentials are
                        // still saved and the lockout cleared below.
                        rc = -1;
                    }
                    // Credentials are stored only after a successful login with a new enough
                    // server, so a failed attempt leaves the saved ones untouched.
                    m_User = user;
                    m_Pwd = pwd;
                    SaveCredentials();
                    QService.ClearLockout(m_Activity);
                }
            }
        }
        return rc;
    }

    /**
     * Call WS to change password
     *
     * @param OldPwd old password
     * @param NewPwd new password
     * @return error code
     * @throws QException
     */
    public int ChangePwd(String OldPwd, String NewPwd) throws QException {
        int rc;
        try {
            SoapCall soap = new SoapCall("ChangePwd", this);
            soap.AddParam("user", m_User);
            soap.AddParam("pwd", OldPwd);
            // acct_id and user_id come from QActivity, so a successful Login must have run first.
            soap.AddParam("acct", Integer.toString(QActivity.acct_id));
            soap.AddParam("id", Integer.toString(QActivity.user_id));
            soap.AddParam("NewPwd", NewPwd);
            soap.Go();
            // A response that is not an integer throws NumberFormatException, which the catch
            // turns into QException.
            rc = soap.GetResultInt();
        }
        catch (Exception ex) {
            ShowSoapError("changing password", ex);
            throw new QException(1, ex);
        }
        if (rc == 0) {
            // The new password is kept only on rc 0, so later calls keep sending the old one after
            // a failure.
            m_Pwd = NewPwd;
            SaveCredentials();
        }
        return rc;
    }

    /**
     * Call WS to edit user device token
     *
     * @return error code
     * @throws QException
     */
    public int DeviceEdit(String token) throws QException {
        SoapCall soap = new SoapCall("DeviceEdit", this);
        try {
            soap.AddParam("user", m_User);
            soap.AddParam("pwd", m_Pwd);
            soap.AddParam("acct", Integer.toString(QActivity.acct_id));
            // Here device_id carries the token argument, not the QActivity.device_id sent during
            // login.
            soap.AddParam("device_id", token);
            soap.Go();
            return soap.GetResultInt();
        }
        catch (Exception ex) {
            ShowSoapError("sending device token", ex);
            throw new QException(1, ex);
        }
    }

    /**
     * Let the server know that we are available for check ins
     *
     * @return error, if any
     * @throws QException
     */
    public int MobileCheckIn() throws QException {

        // get time zone
        TimeZone tz1 = TimeZone.getDefault();
        Date date = new Date();
        int off = tz1.getOffset(date.getTime()) / (60 * 60 * 1000);

        try {
            SoapCall soap = new SoapCall("MobileCheckIn", this);
            soap.AddParam("user", m_User);
            soap.AddParam("pwd", m_Pwd);
            soap.AddParam("acct", Integer.toString(QActivity.acct_id));
            soap.AddParam("time_zone", Integer.toString(off));
            soap.Go();
            return soap.GetResultInt();
        }
        catch (Exception ex) {
            // Unlike the other calls, no dialog is shown here; the caller only receives the
            // QException.
            throw new QException(1, ex);
        }
    }

    /**
     * Test method to test connectivity
     */
    protected void test() {
        try {
            // Calls MsgBox directly instead of through runOnUiThread, so this method must be
            // invoked on the UI thread.
            SoapCall soap = new SoapCall("Test1", this);
            soap.Go();
            String result = soap.GetResult().toString();
            Util.MsgBox(m_Activity, result);
        }
        catch (Exception ex) {
            String msg = ex.toString();
            Util.MsgBox(m_Activity, msg);
        }
    }
}
