/*
 * Makes a WebView the whole content and loads AppConfig.privacyLink, which AdListLoader sets from
 * the privacy_link of a good answer.
 */
package com.oblalix.lte4gmode.SplashExit.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfig;

/**
 * Shows the privacy policy page, AppConfig.privacyLink.
 */
public class S_WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
