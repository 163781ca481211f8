/*
 * Watches navigation in the login web view: it relays page start and finish to a callback as
 * loading changes, hands store, mail and one-time-password links to other apps, and recognizes
 * sign-in URLs from which it extracts a session cookie. shouldOverrideUrlLoading tries external
 * schemes first and sign-in URLs second; any other URL loads in the web view. The callback
 * receives the session name and value or a missing-session signal, and it also provides activity
 * launching and the package manager.
 */
package com.dorvitro.login.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginWebViewClient extends WebViewClient {

    /**
     * Takes the first cookie whose name starts with SESSION: group 1 is the name, group 2 the
     * value up to "=", ";" or whitespace, so "a=1; SESSION_ID=abc; b=2" yields SESSION_ID and abc.
     */
    private static final Pattern SESSION_PATTERN = Pattern.compile("(SESSION\\S*)=([^=;\\s]+);?");

    private WebViewCallback callback;

    /**
     * One-shot flag, reset after the next page finish that clears history.
     */
    private boolean clearHistoryOnFinish = false;

    public LoginWebViewClient(WebViewCallback callback) {
        this.callback = callback;
    }

    public void setClearHistory(boolean clear) {
        this.clearHistoryOnFinish = clear;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.showLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BaseLog.d("LoginWebView", "# onPageFinished. url is " + url);

        // Clearing history on the mobile sign-in page keeps back navigation from returning to
        // earlier pages; the flag is reset so only one finished load is affected.
        if (clearHistoryOnFinish
                || url.contains(".workspace.example/auth/mobile/aos/signin")) {
            clearHistoryOnFinish = false;
            view.clearHistory();
        }
        if (callback != null) {
            callback.hideLoading();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        BaseLog.w("LoginWebView", "SslError received. errorCode : " + error.getPrimaryError() + " , failingUrl : " + error.getUrl());
        // The callback decides whether the handler proceeds or cancels.
        callback.handleSslError(handler);
        if (callback != null) {
            callback.hideLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String message = "error received. errorCode : " + errorCode + " , description : " + description + ", failingUrl : " + failingUrl;
        BaseLog.w(Logger.LogType.TRACKING_LOG, message);
        if (callback != null) {
            callback.hideLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // The request-based overload delegates to the older one, so both paths log in the same
        // format.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                request.getUrl().toString());
        if (callback != null) {
            callback.hideLoading();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BaseLog.d("LoginWebView", "@@ Kitkat @@ url : " + url);

        // The sign-in check runs only when no external scheme matched; true keeps the web view
        // from loading the URL.
        return handleExternalScheme(url) || handleSignInUrl(url);
    }

    private boolean handleExternalScheme(String url) {
        if (url.startsWith("https://play.google.com/") || url.startsWith("market://")) {
            callback.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.startsWith("otpauth:")) {
            // otpauth scheme을 사용할 수 있는지 먼저 확인해보고, 불가능하면 플레이스토어로 가서 설치하게 한다.
            Intent launchIntent = callback.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.authenticator2");
            if (launchIntent == null) {
                try {
                    callback.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.authenticator2")));
                } catch (ActivityNotFoundException e) {
                    callback.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")));
                }
            } else {
                try {
                    callback.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    BaseLog.w("Failed to handle `otpauth:~~~` url.");
                }
            }
        } else if (url.startsWith("mailto:")) {
            try {
                callback.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                BaseLog.w("Failed to handle `mailto:~~~` url.");
            }
        } else {
            // False passes the URL on to handleSignInUrl.
            return false;
        }
        return true;
    }

    private boolean handleSignInUrl(String url) {
        // Read before the checks because the finalize and home branches both save from these
        // cookies.
        String cookies = CookieManager.getInstance().getCookie(url);

        // Matches the finalize path anywhere in the URL, before the anchored patterns are tried.
        if (url.contains("auth/signin/finalize")) {
            saveSessionCookie(cookies);
            return true;
        }
        // Both patterns anchor the whole URL: http or https, any subdomain text, the fixed domain,
        // then exactly the home path or the home path plus login, so a trailing slash or query
        // string makes them miss.
        Pattern homePattern = Pattern.compile("^(https?:\\/\\/)(.+)(\\.workspace\\.example)(\\/messenger)$");
        Pattern sessionExpirationPattern = Pattern.compile("^(https?:\\/\\/)(.+)(\\.workspace\\.example)(\\/messenger\\/login)$");
        Matcher homeMatcher = homePattern.matcher(url);
        Matcher sessionExpirationMatcher = sessionExpirationPattern.matcher(url);

        if (homeMatcher.find()) {
            saveSessionCookie(cookies);
            return true;
        } else if (sessionExpirationMatcher.find()) {
            // The session-expired page saves nothing and reports a missing session straight away.
            callback.onSessionMissing();
            return true;
        } else {
            return false;
        }
    }

    private void saveSessionCookie(String cookies) {
        if (cookies != null) {
            Matcher matcher = SESSION_PATTERN.matcher(cookies);
            if (matcher.find()) {
                MatchResult result = matcher.toMatchResult();
                String cookieName = result.group(1);
                String cookieValue = result.group(2);
                callback.saveSession(cookieName, cookieValue);
                return;
            }
        }
        // Reached both when there are no cookies and when none is named with the SESSION prefix.
        callback.onSessionMissing();
    }

    public interface WebViewCallback {
        void handleSslError(SslErrorHandler handler);

        void startActivity(Intent intent);

        void saveSession(String name, String value);

        void onSessionMissing();

        void hideLoading();

        void showLoading();

        PackageManager getPackageManager();
    }
}
