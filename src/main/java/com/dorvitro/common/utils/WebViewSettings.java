package com.dorvitro.common.utils;

import android.webkit.WebSettings;

/**
 * The settings the app's content web views share: scripts and DOM storage on, the page laid out
 * at the view's width.
 */
public class WebViewSettings {

    public static void apply(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
