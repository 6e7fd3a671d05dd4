/*
 * Shows a help page from the app's assets in a WebView with JavaScript on. Link taps go through a
 * WebViewClient. If the device is reported online, URLs that start with the app's HTTP prefix are
 * handed to an external viewer through ACTION_VIEW, and other URLs load in the same WebView. If it
 * is offline, the tap does nothing. If loading the start page throws, the error is logged, this
 * activity finishes and Error is started.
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

public class FunktionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webControl = (WebView) findViewById(R.id.common_webview);

        webControl.setBackgroundColor(Color.rgb(255, 255, 255));
        webControl.getSettings().setJavaScriptEnabled(true);
        webControl.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webControl.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webControl.setWebChromeClient(new WebChromeClient());

        webControl.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When this check fails, the link is neither opened nor loaded, but the tap is
                // still reported as handled.
                if (CommonSupport.isOnline(mActivity, true)) {
                    if (url.startsWith(Constants.sHTMLHttp)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        try {
                            intent.setData(uri);
                            // A missing handler for the URL only gets logged, and the user stays
                            // on the current page.
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(mActivity.getClass().getName(), "onCreate", e);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Returning true for every URL stops the WebView from navigating on its own, so
                // only the branches above ever load anything.
                return true;
            }
        });

        try {
            // The start page path is the asset prefix joined to the page name kept in string
            // resources.
            webControl.loadUrl(Constants.sAssetPagePrefix + getResources().getString(R.string.page_help));
        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate", e);
            finish();
            Intent newIntent = new Intent(mActivity, Error.class);
            mActivity.startActivity(newIntent);
        }

    }
}
