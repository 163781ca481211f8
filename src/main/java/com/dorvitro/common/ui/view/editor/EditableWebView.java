/*
 * A contentEditable WebView editor that wraps caller HTML in a page whose body height fills the
 * measured view. loadDataWithBaseURL only stores its arguments; the page is loaded from there or
 * from onMeasure, whichever comes once a positive height is known. When the page finishes and
 * watchers exist, a handler polls the page every ten seconds through getHtml, and the JavaScript
 * bridge reports each snapshot to the registered HtmlWatchers. The bridge keeps the first and
 * previous snapshots to decide whether watchers are notified and whether the content differs.
 */
package com.dorvitro.common.ui.view.editor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvitro.common.utils.DisplayUtils;
import com.dorvitro.common.utils.WebViewSettings;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditableWebView extends WebView {

    public interface HtmlWatcher {

        /**
         * created is true when html differs from the first snapshot or from the previous one; the
         * very first report always passes false.
         */
        void onHtmlChanged(String html, boolean created);
    }

    /**
     * When true, the next snapshot is reported even if unchanged; reporting clears it.
     */
    private Boolean draftPending = false;

    private boolean pageFinished = false;

    /**
     * %d becomes the body min-height in CSS px. getHtml sends the body innerHTML to the bridge
     * registered as DorvitroAOS.
     */
    private final String htmlHeaderTemplate = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' />"
            + "<script language='JavaScript'> function getHtml() { var html = document.getElementById('dorvitroMailWrite').innerHTML; window.DorvitroAOS.html(html); } </script>"
            + "<style> body {min-height:%dpx} </style></head><body id='dorvitroMailWrite' contentEditable=true>";
    private final String htmlFooter = "</body></html>";

    private String baseUrl;

    private String encoding;

    private String historyUrl;

    private String initialHtml;

    private String firstHtmlFromHtmlChecker;

    private String prevHtmlFromHtmlChecker;

    /**
     * -1 means no height yet; set once from the first measurement.
     */
    private int minHeight = -1;

    private final int watchIntervalMs = 10000;

    /**
     * Weak references, so the view does not keep watchers alive; cleared entries are skipped.
     */
    private final List<WeakReference<HtmlWatcher>> watchers = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the view, so the polling runnable runs
     * there.
     */
    private final Handler handler = new Handler();

    private Runnable watchRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling reschedules itself only while watchers exist; once the list is empty, the
            // chain stops until startWatcher runs again.
            if (watchers.isEmpty() == false) {
                // Runs the page's getHtml, which calls back into JsBridge.html with the body's
                // innerHTML.
                loadUrl("javascript:getHtml()");
                handler.postDelayed(this, watchIntervalMs);
            } else {
                BaseLog.d("Watchers is empty. stop watcher.");
            }
        }
    };

    public EditableWebView(Context context) {
        super(context);
        init();
    }

    public EditableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getFirstHtmlFromHtmlChecker() {
        return firstHtmlFromHtmlChecker;
    }

    public String getInitialHtml() {
        return initialHtml;
    }

    public String getPrevHtmlFromHtmlChecker() {
        return prevHtmlFromHtmlChecker;
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }

        WebViewSettings.apply(getSettings());

        // This name must match window.DorvitroAOS in the header script.
        addJavascriptInterface(new JsBridge(), "DorvitroAOS");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Polling needs a loaded page, since getHtml is defined in the page header.
                pageFinished = true;
                startWatcher();
                BaseLog.d("onPageFinished");
            }
        });
    }

    private void startWatcher() {
        if (pageFinished && watchers.isEmpty() == false) {
            // Removing first keeps a single polling chain when the page finishes more than once.
            handler.removeCallbacks(watchRunnable);
            handler.post(watchRunnable);
        }
    }

    /**
     * Stores the arguments; the page is loaded once a minimum height is known.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String initialHtml, String mimeType,
            String encoding, String historyUrl) {
        this.baseUrl = baseUrl;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
        this.initialHtml = initialHtml;

        // minHeight stays non-positive until a positive height is measured; until then, onMeasure
        // performs the load.
        if (minHeight > 0) {
            loadHtmlWithMinHeight();
        }
    }

    private void loadHtmlWithMinHeight() {
        Context context = getContext();
        // Worked example: minHeight 1800 px, status bar 72 px and density 3 give (1800 - 144) / 3
        // = 552 CSS px. initialHtml is replaced by the full wrapped page, so getInitialHtml
        // returns the wrapped page after loading.
        initialHtml = String.format(htmlHeaderTemplate, (int) ((minHeight
                - DisplayUtils.getStatusBarHeight(context) * 2) / DisplayUtils.getDensity()))
                + initialHtml + htmlFooter;
        super.loadDataWithBaseURL(baseUrl, initialHtml, "text/html", encoding, historyUrl);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first positive measurement fixes minHeight; later layout passes leave it alone.
        if (minHeight <= 0) {
            minHeight = getMeasuredHeight();
            int parentHeight = 0;
            // The parent's current height is 0 if it has not been laid out yet, in which case only
            // the measured height is used.
            if (getParent() != null && getParent() instanceof ViewGroup) {
                parentHeight = ((ViewGroup) getParent()).getHeight();
            }

            // minHeight로 적은 값이 전체 empty area를 채우지 못하는 경우 실제 parent view의 높이에 맞게 수정해준다.
            if (minHeight < parentHeight) {
                minHeight = parentHeight;
                // Overrides this pass's measured height so the view itself also fills the parent.
                setMeasuredDimension(getMeasuredWidth(), minHeight);
            }

            if (minHeight > 0 && isInEditMode() == false && initialHtml != null) {
                // 실제 height 값을 얻은 시점에 html을 부른다.
                loadHtmlWithMinHeight();
            }
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void html(String html) {
            // The first snapshot is stored as the baseline and reported with created false.
            if (firstHtmlFromHtmlChecker == null) {
                firstHtmlFromHtmlChecker = html;
                for (WeakReference<HtmlWatcher> ref : watchers) {
                    if (ref.get() != null) {
                        ref.get().onHtmlChanged(html, false);
                    }
                }
            } else {
                // Example: first "a", previous "ab", now "a" gives created true, because it
                // differs from the previous snapshot.
                final boolean created = !firstHtmlFromHtmlChecker.equals(html)
                        || !prevHtmlFromHtmlChecker.equals(html);
                BaseLog.d("updated means it need to create draft. : " + created);
                synchronized (draftPending) {
                    // Watchers are notified only if the content changed since the last poll or a
                    // draft is pending, so unchanged polls are silent.
                    if (prevHtmlFromHtmlChecker.equals(html) == false || draftPending) {
                        draftPending = false;
                        for (WeakReference<HtmlWatcher> ref : watchers) {
                            if (ref.get() != null) {
                                ref.get().onHtmlChanged(html, created);
                            }
                        }
                    }
                }
            }
            // Updated for every snapshot, including the first, so the next comparison always has a
            // previous value.
            prevHtmlFromHtmlChecker = html;
        }
    }
}
