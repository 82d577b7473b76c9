/*
 * Opens the privacy-policy address held in Globals.privacyPolicy in a WebView.
 */
package special.app.doorlockscreen.splashexit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import special.app.doorlockscreen.R;
import special.app.doorlockscreen.splashexit.Global.Globals;

/**
 * Shows the privacy policy that the maker's server linked.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Because a WebViewClient is set, links tapped on the page load in this WebView instead of
        // being handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Globals.privacyPolicy);
    }
}
