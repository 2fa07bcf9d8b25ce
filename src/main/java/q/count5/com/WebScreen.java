package q.count5.com;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// screen that shows the app's web UI, or the page given in the "url" extra
public class WebScreen extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        String url = getIntent().getStringExtra("url");
        if (url == null)
        {
        	// no page given so show the app's UI for the signed in user
        	Server svr = new Server(this);
        	url = svr.m_Protocol + "://" + svr.m_Server + "/qcentral/ui/default.aspx?token=" + QActivity.token;
        }

        WebView web = (WebView) findViewById(R.id.webview);
        web.getSettings().setJavaScriptEnabled(true);  // the server's pages need javascript
        web.setWebViewClient(new WebViewClient());  // keep links inside this screen
        web.loadUrl(url);
    }
}
