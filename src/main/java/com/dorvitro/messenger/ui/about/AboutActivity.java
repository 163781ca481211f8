/*
 * Shows the current app version, the latest version advertised by remote config, and in-screen web
 * views for the terms, the privacy policy and the bundled open-source licenses. onCreate wires the
 * buttons and web views, then loadRemoteConfig replaces the default terms and privacy URLs and the
 * latest-version text with remote values. A button click hides all three web views, shows their
 * shared container and then reveals the requested one, while back closes an open container before
 * leaving the screen. All web views drive one shared loading indicator through their page
 * callbacks.
 */
package com.dorvitro.messenger.ui.about;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.util.common.VersionComparator;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.launching.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView latestVersionView;
    private View webviewContainer;
    private WebView termsWebView;
    private WebView privacyWebView;
    private WebView licenseWebView;

    /**
     * These defaults are used until loadRemoteConfig runs, and they are also the fallbacks when a
     * remote value is not a valid web URL.
     */
    private String termsUrl = "https://messenger.example/htmls/rules/use_policy.html?showTitle=false";
    private String privacyUrl = "https://messenger.example/htmls/rules/privacy_policy.html?showTitle=false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        termsWebView = this.findViewById(R.id.terms);
        privacyWebView = this.findViewById(R.id.privacy);
        licenseWebView = findViewById(R.id.license);
        webviewContainer = findViewById(R.id.webview_container);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackButtonClick);
        this.findViewById(R.id.btn_privacy_policy).setOnClickListener(this);

        this.findViewById(R.id.btn_service_terms_and_conditions).setOnClickListener(this);

        this.findViewById(R.id.btn_open_source_licenses).setOnClickListener(this);

        this.findViewById(R.id.btn_close_webview).setOnClickListener(this);

        TextView tv = findViewById(R.id.tv_current_version);
        latestVersionView = findViewById(R.id.tv_last_version);
        // Both labels start with the built-in version string; loadRemoteConfig may replace the
        // latest-version label right after.
        tv.setText("1.8.38");
        latestVersionView.setText("1.8.38");

        // JavaScript is turned on for all three web views, including the one that shows the local
        // license HTML.
        termsWebView.getSettings().setJavaScriptEnabled(true);
        privacyWebView.getSettings().setJavaScriptEnabled(true);
        licenseWebView.getSettings().setJavaScriptEnabled(true);
        View loadingView = findViewById(R.id.loading);
        termsWebView.setWebViewClient(new LoadingWebViewClient(loadingView));
        privacyWebView.setWebViewClient(new LoadingWebViewClient(loadingView));
        licenseWebView.setWebViewClient(new LoadingWebViewClient(loadingView));

        // Runs after the views are looked up, because it writes to latestVersionView.
        loadRemoteConfig();
        InAppNotificationUtil.observeNotifications(this);
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void loadRemoteConfig() {
        RemoteConfig launchingConfig = BaseLaunching.getRemoteConfig();
        String latestVersion = launchingConfig.getString("launching.androidClient.latestVersion");
        termsUrl = validUrlOr(launchingConfig.getString("launching.custom.URLs.use_policy"), "https://messenger.example/htmls/rules/use_policy.html?showTitle=false");
        privacyUrl = validUrlOr(launchingConfig.getString("launching.custom.URLs.privacy_policy"), "https://messenger.example/htmls/rules/privacy_policy.html?showTitle=false");

        // The remote latest version is shown only when VersionComparator ranks it at or above the
        // built-in version; otherwise the built-in string is shown.
        if (VersionComparator.compare(latestVersion, "1.8.38") >= 0) {
            latestVersionView.setText(latestVersion);
        } else {
            latestVersionView.setText("1.8.38");
        }
    }

    private String validUrlOr(String url, String defaultUrl) {
        // 원격 설정 값이 올바른 URL이 아니면 기본 URL을 사용한다.
        if (TextUtils.isEmpty(url)
            || !Patterns.WEB_URL.matcher(url).matches()) {
            BaseLog.w("getValidUrl is not valid!! url: " + (url != null ? url : " null"));
            return defaultUrl;
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the container and all of its ancestors are visible, so back
        // closes an open page instead of leaving the activity.
        if (webviewContainer.isShown()) {
            webviewContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Every web view is hidden and the container shown before the switch, so at most one page
        // is visible afterwards. The close button then hides the container again, and an id not
        // listed leaves the container open with no page showing.
        termsWebView.setVisibility(View.GONE);
        privacyWebView.setVisibility(View.GONE);
        licenseWebView.setVisibility(View.GONE);
        webviewContainer.setVisibility(View.VISIBLE);

        switch (id) {
            case R.id.btn_close_webview:
                webviewContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_open_source_licenses:
                showOpenSourceLicenses();
                break;
            case R.id.btn_privacy_policy:
                showPrivacyPolicy();
                break;
            case R.id.btn_service_terms_and_conditions:
                showTerms();
                break;
        }
    }

    private void showOpenSourceLicenses() {
        AnalyticsHolder.logScreen(Screen.SettingOpenSourceLicense);

        licenseWebView.setVisibility(View.VISIBLE);
        // The license page is read from a raw resource one byte at a time into memory and loaded
        // as an HTML string, so nothing is fetched over the network.
        InputStream inputStream = getResources().openRawResource(R.raw.opensource_licenses);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        int readCount;
        try {
            while ((readCount = inputStream.read()) != -1) {
                content.write(readCount);
            }
            licenseWebView.loadData(content.toString(), "text/html", "UTF-8");
        } catch (IOException e) {
            BaseLog.w("AboutActivity", e.getMessage());
        }
    }

    private void showTerms() {
        AnalyticsHolder.logScreen(Screen.SettingTerms);

        termsWebView.setVisibility(View.VISIBLE);
        // loadUrl runs on every click, so the page is fetched again each time it is opened.
        termsWebView.loadUrl(termsUrl);
    }

    private void showPrivacyPolicy() {
        AnalyticsHolder.logScreen(Screen.SettingPrivatePolicy);

        privacyWebView.setVisibility(View.VISIBLE);
        privacyWebView.loadUrl(privacyUrl);
    }


    /**
     * Holds the loading view weakly so the client does not keep it alive. The indicator is shown
     * when a page starts and hidden when it finishes, and because all three web views share it,
     * the latest callback decides its state.
     */
    private static class LoadingWebViewClient extends WebViewClient {
        private final WeakReference<View> loadingView;

        LoadingWebViewClient(View loadingView) {
            this.loadingView = new WeakReference<>(loadingView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(loadingView.get() != null) {
                loadingView.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(loadingView.get() != null) {
                loadingView.get().setVisibility(View.GONE);
            }
        }
    }
}
