/*
 * Shows the remote control page for one installation in a WebView. onCreate reads the installation
 * id from the intent extra. It builds a URL from the control base URL with installationID and
 * token query parameters and loads it if access is valid. While paused, the WebView shows a local
 * background page and the app's control-active flag is cleared. onResume sets the flag again and
 * reloads the saved URL if the WebView shows something else.
 */
package de.torralor.app.mybrunner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import de.torralor.app.Constants;
import de.torralor.app.Log;
import de.torralor.app.mybrunner.R;

public class SteuerungActivity extends BaseActivity {

    WebView mWebView = null;
    ImageView mImageView = null;
    String mInstallationUrl = null;

    private GoogleApiClient client;

    public SteuerungActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control);
        mWebView = (WebView) findViewById(R.id.common_webview);
        mImageView = (ImageView) findViewById(R.id.telefon);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Initial scale 1 together with overview mode and a wide viewport opens the page zoomed
        // out so that it fits the view's width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                consoleMessage.message();
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The width is adjusted only if the layout has the telefon image view.
                if (mImageView != null) {
                    DisplayMetrics metrics = getResources()
                            .getDisplayMetrics();
                    int width = Math.round(1.5f * view.getHeight());

                    if (width > metrics.widthPixels)
                        width = metrics.widthPixels - 150;

                    ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                    params.width = width;
                    mWebView.setLayoutParams(params);
                }
                super.onPageFinished(view, url);
            }
        });

        try {
            Intent ci = getIntent();
            String controlId = ci.getStringExtra(Constants.sURLSteuerungKey);
            // If access is invalid, && skips the length call and a toast is shown. With valid
            // access, a missing extra makes controlId null and length throws, which goes to the
            // catch below. An empty id also shows the toast.
            if (getApp().isAccessValid() && controlId.length() > 0) {
                // For example, id 42 with token abc gives the base URL followed by
                // ?installationID=42&token=abc.
                StringBuilder install = new StringBuilder();
                install.append(Constants.sURLSteuerung);
                install.append("?");
                install.append("installationID");
                install.append("=");
                install.append(controlId);
                install.append("&");
                install.append("token");
                install.append("=");
                install.append(getApp().getCurrentToken());
                // Saved so that onResume can reload it after onPause has swapped in the background
                // page.
                mInstallationUrl = install.toString();
                mWebView.loadUrl(mInstallationUrl);
            } else {
                Toast.makeText(getApp(), getApp().getString(R.string.msg_error_login_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate", e);
            finish();
            Intent newIntent = new Intent(mActivity, Error.class);
            mActivity.startActivity(newIntent);
        }

    }

    @Override
    protected void onPause() {
        // Swaps in the local background page while paused. onResume loads the installation page
        // again.
        mWebView.loadUrl(Constants.sAssetPagePrefix + getResources().getString(R.string.page_background));
        // Cleared here and set again in onResume, so the app's flag is true only while this screen
        // is in the foreground.
        getApp().setControlActive(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().setControlActive(true);
        // Loads again only if the WebView shows a different URL, such as the background page, so
        // the first resume after onCreate does not load twice. If onCreate never built the URL, it
        // stays null and nothing loads.
        if (mInstallationUrl != null && !mInstallationUrl.equals(mWebView.getUrl())) {
            mWebView.loadUrl(mInstallationUrl);
        }
    }

}
