/*
 * Loads the page once in onCreate with script enabled. A WebChromeClient copies each received
 * title into the common title bar, and a plain WebViewClient keeps link navigation inside this
 * view.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.marrym.R;
import com.android.marrym.utils.AndroidJSObject;

/**
 * Shows the page of the "url" extra; its script reaches the app as "android".
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidJSObject(this), "android");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Goes through BaseActivity.setTitle, so tv_title follows the page's title.
                setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
