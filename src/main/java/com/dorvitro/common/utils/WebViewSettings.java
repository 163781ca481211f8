package com.dorvitro.common.utils;

import android.webkit.WebSettings;

/**
 * Settings shared by the app's web views (preview pages and the editor): scripts and DOM storage
 * on, pages fitted to the view's width.
 */
public final class WebViewSettings {
    private WebViewSettings() {
    }

    public static void apply(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
