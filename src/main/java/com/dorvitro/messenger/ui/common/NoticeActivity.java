/*
 * Shows the page named by the extraNoticeUrl intent extra in a JavaScript-enabled WebView, and
 * finishes at once when the extra is absent. Any navigation the page attempts opens
 * LauncherActivity and finishes this screen, so the notice acts as a single page leading to the
 * launcher.
 */
package com.dorvitro.messenger.ui.common;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;

public class NoticeActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        init();
    }

    private void init() {

        // Without the extra there is no page to load, so the screen closes before the view is set
        // up.
        if (getIntent().hasExtra("extraNoticeUrl") == false) {
            finish();
            return;
        }
        String noticeUrl = getIntent().getStringExtra("extraNoticeUrl");
        webView = (WebView)findViewById(R.id.notice);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link or redirect leads here, whatever its URL, starting the launcher and
                // finishing this screen.
                Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                startActivity(intent);
                finish();
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is neither continued nor cancelled here, so the page does not load.
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(noticeUrl);
    }
}
