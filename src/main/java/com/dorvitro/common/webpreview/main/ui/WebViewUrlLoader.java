/*
 * Configures a WebView for previews and loads URLs into it with a fixed set of headers. The
 * constructor applies shared settings, enables pinch zoom without on-screen buttons, and installs
 * a client that logs load, HTTP and SSL errors. It also installs a download listener. When a page
 * starts a download, the listener works out a file name from Content-Disposition. It then
 * dispatches a DownloadAction with the URL, name and MIME type through the ActionDispatcher.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.dorvitro.common.utils.WebViewSettings;
import com.dorvitro.common.webpreview.presentation.action.DownloadAction;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class WebViewUrlLoader implements UrlLoader {
    final private WebView webView;
    final private Map<String, String> headers;
    final private ActionDispatcher actionDispatcher;

    public WebViewUrlLoader(@NonNull WebView webView, @NonNull Map<String, String> headers, @NonNull ActionDispatcher actionDispatcher) {
        this.webView = webView;
        this.headers = headers;
        this.actionDispatcher = actionDispatcher;

        // Shared settings are applied first, so the three zoom setters after them take precedence.
        WebViewSettings.apply(webView.getSettings());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new LoggingWebViewClient());
        // downloadListener is a field initializer, so it is already assigned when this constructor
        // body runs.
        webView.setDownloadListener(downloadListener);
    }

    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
            String attachmentName = null;
            try {
                // RFC 5987 form: filename*=UTF-8''<encoded name>
                int encodedNameIndex = contentDisposition.indexOf("''");
                if (encodedNameIndex >= 0) {
                    // Everything after the two quotes, up to the end of the header, is decoded.
                    // For example, filename*=UTF-8''report%20v2.pdf gives report v2.pdf, and a
                    // plus sign also becomes a space.
                    attachmentName = URLDecoder.decode(contentDisposition
                            .substring(encodedNameIndex + 2), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                BaseLog.i(e);
            } finally {
                // The finally block runs whether or not decoding succeeded. A missing marker, an
                // empty result or an encoding failure all fall back to URLUtil's guess from the
                // header and MIME type.
                if (TextUtils.isEmpty(attachmentName)) {
                    attachmentName = URLUtil.guessFileName(null, contentDisposition, mimeType);
                }
            }

            // A download is dispatched only when the URL, MIME type and name are all non-empty;
            // otherwise it is dropped without notice.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(attachmentName)) {
                actionDispatcher.dispatch(new DownloadAction(url, attachmentName, mimeType));
            }
        }
    };

    @Override
    public void load(String url) {
        // The stored headers are sent with the request for this URL.
        webView.loadUrl(url, headers);
    }

    /**
     * Each override logs the failure and then calls super, which keeps WebView's default behavior;
     * for SSL errors that default cancels the load.
     */
    private static class LoggingWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The version checks guard the WebResourceError and WebResourceRequest accessors,
            // which older releases lack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BaseLog.w(String.format(Locale.US, "PreviewImpl onReceivedError (%d) %s", error.getErrorCode(), request.getUrl().toString()));
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BaseLog.w(String.format(Locale.US, "PreviewImpl onReceivedHttpError (%d) %s", errorResponse.getStatusCode(), request.getUrl().toString()));
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            BaseLog.w(String.format(Locale.US, "PreviewImpl onReceivedSslError (%d) %s", error.getPrimaryError(), error.getUrl()));
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback form, which reports the error code and failing URL directly.
            BaseLog.w(String.format(Locale.US, "PreviewImpl onReceivedError (%d) %s", errorCode, failingUrl));
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
