/*
 * Shows the contact page from the app's assets in a WebView with JavaScript on. Link handling
 * works as on the help screen. If the device is reported online, URLs with the app's HTTP prefix
 * open in an external viewer through ACTION_VIEW, and other URLs load in place. If it is offline,
 * taps are swallowed. Pages loaded from file URLs are kept from reading other files or other
 * origins. If the start page fails to load, the error is logged, the activity finishes and Error
 * is started.
 */
package de.torralor.app.mybrunner.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.torralor.app.CommonSupport;
import de.torralor.app.Constants;
import de.torralor.app.Log;
import de.torralor.app.mybrunner.R;

public class KontaktActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webControl = (WebView) findViewById(R.id.common_webview);
        webControl.getSettings().setJavaScriptEnabled(true);
        webControl.setBackgroundColor(Color.rgb(255, 255, 255));
        webControl.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webControl.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both settings limit what scripts in pages loaded from file URLs may reach, because these
        // pages come from local assets and run JavaScript.
        webControl.getSettings().setAllowFileAccessFromFileURLs(false);
        webControl.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webControl.setWebChromeClient(new WebChromeClient());
        webControl.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If the device is offline, the tap is dropped but still counts as handled.
                if (CommonSupport.isOnline(mActivity, true)) {
                    if (url.startsWith(Constants.sHTMLHttp)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        try {
                            intent.setData(uri);
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(mActivity.getClass().getName(), "onCreate", e);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself.
                // Loading happens only in the branch above.
                return true;
            }
        });

        try {
            // Uses the same asset prefix as the help screen, with the page name taken from string
            // resources.
            webControl.loadUrl(Constants.sAssetPagePrefix + getResources().getString(R.string.page_index));
        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate", e);
            finish();
            Intent newIntent = new Intent(mActivity, Error.class);
            mActivity.startActivity(newIntent);
        }
    }
}
