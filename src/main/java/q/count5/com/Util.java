/*
 * Static helpers for the UI: a modal alert box, a mapping from numeric server return codes to
 * short user messages, and a launcher for the password-reset web page. ForgotPwd builds a new
 * Server, which reads the saved preferences, so the page opens on whichever host and protocol are
 * currently selected.
 */
package q.count5.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Utility methods
 */
public class Util {

    /**
     * Display a message box
     *
     * @param context owning activity
     * @param msg     message
     */
    public static void MsgBox(Context context, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Q");
        alertDialog.setMessage(msg);
        // The listener is empty because pressing an AlertDialog button already dismisses the
        // dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public static void DebugLog(String mesg) {
    }

    public static String ErrorMsg(int rc) {
        String msg;
        // Codes 2, 3 and 21 all show "Invalid login"; any other code, including the -1 and 0 that
        // Login can return, falls to "Request failed".
        switch (rc) {
            case 2:
                msg = "Invalid login";
                break;
            case 3:
                msg = "Invalid login";
                break;
            case 7:
                msg = "Upgrade required";
                break;
            case 11:
                msg = "Account unlicensed";
                break;
            case 12:
                msg = "License expired";
                break;
            case 13:
                msg = "License exceeded";
                break;
            case 14:
                msg = "Invalid license";
                break;
            case 21:
                msg = "Invalid login";
                break;
            case 25:
                msg = "Invalid server version";
                break;
            case 26:
                msg = "Temporary lockout. Try later";
                break;
            case 27:
                msg = "Account locked";
                break;
            case 29:
                msg = "Password too short";
                break;
            case 30:
                msg = "Letters and Numbers required.";
                break;
            default:
                msg = "Request failed";
                break;
        }
        return msg;
    }

    /**
     * Display forgot password page
     *
     * @param context activity
     */
    public static void ForgotPwd(Activity context) {
        Intent web = new Intent(context, WebScreen.class);
        // Building the Server writes its settings back to preferences; in test mode the URL
        // becomes plain http on the test IP.
        Server svr = new Server(context);
        String url = svr.m_Protocol + "://" + svr.m_Server + "/qcentral/ui/login/password.aspx";
        web.putExtra("url", url);
        context.startActivity(web);
    }
}
