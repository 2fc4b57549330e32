/*
 * Shows either the terms page or the privacy-policy page in a full-screen WebView with JavaScript
 * on, choosing the page by whether the starting intent carries a "terms" extra. renderWebPage
 * attaches the clients and loads the page, and onDestroy tears the WebView down. Links with the
 * intent scheme are handed to other apps, and every other link loads in the same view.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

import java.net.URISyntaxException;

public class WebPagesActivity extends AppCompatActivity {
    private String mContentLink;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the flags hide the status bar for
        // the whole activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_web_pages_view);
        mContentLink = "https://station-app.example/privacy-policy";
        mWebView = findViewById(R.id.web_page_view);
        mProgressBar = findViewById(R.id.progress_view);


        // Only the presence of the extra is checked, not its value; an intent without it, and the
        // null case below, get the privacy page.
        if (getIntent() != null) {
            if (getIntent().hasExtra("terms")) {

                mContentLink = "https://station-app.example/terms";

            } else {
                mContentLink = "https://station-app.example/privacy-policy";
            }
            renderWebPage(mContentLink);

        } else {
            renderWebPage(mContentLink);
        }


    }

    @Override
    protected void onDestroy() {
        // Clears the cache, blanks the page and destroys the view before super.onDestroy; the
        // field is then nulled, so a later renderWebPage call returns at its null check.
        mWebView.clearCache(true);
        mWebView.loadUrl("about:blank");
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void renderWebPage(String urlToRender) {
        if (mWebView == null) return;

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);

            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            private Bitmap mDefaultVideoPoster;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once progress reaches 100, the progress bar is hidden and the page is shown.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {

                if (mDefaultVideoPoster == null) {
                    return mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                return super.getDefaultVideoPoster();


            }

        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hand intent: links to other apps, let the WebView load everything else
                if (!url.startsWith("http") && !url.startsWith("https") && url.startsWith("intent")) {

                    try {
                        // URI_INTENT_SCHEME parses the whole intent: URI, including its action and
                        // extras, into an Intent.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Only allow browsable targets chosen by the system, not explicit components
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.getContext().startActivity(intent);

                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returns true even when parsing fails or no app takes the link, so such an
                    // intent: link is dropped instead of being loaded in the WebView.
                    return true;
                }

                // Returning false lets the WebView load http, https and any other scheme that does
                // not start with "intent" itself.
                return false;
            }

        });

        // JavaScript is enabled before loadUrl, so scripts run on the first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(urlToRender);

    }
}
