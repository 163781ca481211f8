/*
 * Shows a login page in a WebView and turns what that page yields into actions on the shared
 * LoginViewModel. The page URL, tenant name and activation flag arrive as fragment arguments.
 * Cookies, cache and history are wiped before the page is used, and again whenever a session
 * arrives or is found missing. LoginWebViewClient reports back through the WebViewCallback methods
 * here: session results become LoginAction dispatches, and certificate errors become a dialog that
 * lets the user proceed or abort. The view model is only fetched in onActivityCreated, so the
 * session callbacks rely on that step having run.
 */
package com.dorvitro.login.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.login.LoginViewModel;
import com.dorvitro.login.R;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.ui.LoginWebViewClient;
import com.dorvitro.login.viewstate.ViewState;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.architecture.contract.State;

public class LoginWebViewFragment extends Fragment implements LoginWebViewClient.WebViewCallback {

    protected WebView webView;
    private LoginWebViewClient webViewClient;

    private LoginViewModel viewModel;
    private View progressLayout;

    private boolean activateWhenAdded;
    private String tenantName;

    /**
     * The three argument keys are read back in loadInitialUrl; when no arguments are set,
     * tenantName stays null and activateWhenAdded stays false.
     */
    public static LoginWebViewFragment newInstance(String loadUrl, String tenantName, boolean activateWhenAdded) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_load_url", loadUrl);
        arguments.putString("extra_current_tenant_name", tenantName);
        arguments.putBoolean("extra_activate_when_added", activateWhenAdded);
        LoginWebViewFragment fragment = new LoginWebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_webview, container, false);

        // setupWebView must run before loadInitialUrl, because loadInitialUrl calls into the
        // webViewClient that setupWebView creates.
        bindViews(v);
        setupWebView();
        loadInitialUrl();
        clearWebHistory();
        initCookies();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to the activity, so it is fetched here, where the activity is
        // available; until then viewModel is null.
        observeViewModel();
    }

    private void bindViews(View v) {
        webView = (WebView) v.findViewById(R.id.login_webview);
        progressLayout = v.findViewById(R.id.progress_layout);

        v.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        // The guard avoids sending a back press to an activity that is missing or already
        // finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            getActivity().onBackPressed();
        }
    }

    private void loadInitialUrl() {
        if(getArguments() != null) {
            // The client is flagged before the first loadUrl so the flag is already set for this
            // load.
            webViewClient.setClearHistory(true);
            webView.loadUrl(getArguments().getString("extra_load_url"));
            webView.requestFocus();
            tenantName = getArguments().getString("extra_current_tenant_name");
            activateWhenAdded = getArguments().getBoolean("extra_activate_when_added");
        }
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE sends every load to the network instead of using cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The client gets this fragment as its callback, so its events arrive in the overridden
        // methods below.
        webViewClient = new LoginWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void observeViewModel() {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);
            viewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::handleEvent);
        }
    }


    private void handleEvent(State viewState) {
        // The spinner shows only while the state is ViewState.Idle. showLoading and hideLoading
        // also set it directly, so whichever call comes last decides.
        setProgressVisible(viewState instanceof ViewState.Idle);
    }

    @Override
    public void handleSslError(SslErrorHandler handler) {
        try {
            // If the fragment is detached, getActivity() is null and the NullPointerException
            // lands in the first catch. restartApp then finds no activity and does nothing.
            getActivity().runOnUiThread(() -> showSslErrorDialog(handler));
        } catch(NullPointerException e) {
            BaseLog.w(e);
            restartApp();
        } catch(Exception e) {
            BaseLog.w(e);
            restartApp();
        }
    }

    private void showSslErrorDialog(SslErrorHandler handler) {
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(getActivity(), null,
                getString(R.string.alert_ssl_error), android.R.string.ok, android.R.string.cancel);

        // The dialog cannot be dismissed, so the handler is always answered by either proceed or
        // cancel.
        dialog.setCancelable(false);

        dialog.setConfirmListener(handler::proceed)
                .setCancelListener(() -> cancelSsl(handler))
                .show();
    }

    private void cancelSsl(SslErrorHandler handler) {
        handler.cancel();
        // Cancelling the certificate error also ends the hosting activity, not only this page
        // load.
        getActivity().finish();
    }

    @Override
    public PackageManager getPackageManager() {
        return getActivity().getPackageManager();
    }

    // Clears the web state and hands the received session over for checking.
    @Override
    public void saveSession(String sessionKey, String sessionValue) {
        resetSession();
        // The login type and the message (the domain text set by
        // TenantInputFragment.onDomainChanged) come from the view model. The tenant name and
        // activation flag come from this fragment's arguments.
        viewModel.dispatch(new LoginAction.CheckSession(viewModel.getLoginType().getValue(), viewModel.getMessage().getValue(), tenantName, sessionKey, sessionValue, activateWhenAdded));
    }

    @Override
    public void onSessionMissing() {
        resetSession();
        // 401 is the code that TenantInputFragment.handleErrorCode maps to the unauthorized alert
        // when it comes back as ViewState.InvalidSession.
        viewModel.dispatch(new LoginAction.InvalidSession(401));
    }

    @Override
    public void showLoading() {
        setProgressVisible(true);
    }

    @Override
    public void hideLoading() {
        setProgressVisible(false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearCookieSync();
    }

    private void clearCookieSync() {
        // Only older platforms use CookieSyncManager; this stops the sync that initCookies
        // started.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // getInstance throws IllegalStateException when createInstance has not run yet,
                // for example if the view is torn down before initCookies.
                CookieSyncManager.getInstance().stopSync();
            } catch(IllegalStateException ignored) {
                // Do Nothing.
            }
        }
    }

    /**
     * Returns true when a back step was used inside the page, so the caller can fall back to
     * normal back handling only on false.
     */
    public boolean goBackInWebView() {
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void setProgressVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void clearWebHistory() {
        webView.clearHistory();
        webView.clearView();
        webView.clearCache(true);
    }

    /**
     * Used after each session outcome so the next login attempt starts with no cookies and no
     * history.
     */
    private void resetSession() {
        removeAllCookie();
        clearCookieSync();
        clearWebHistory();
    }

    private void restartApp() {
        if(getActivity() != null && !getActivity().isFinishing()) {
            String packageName = getActivity().getPackageName();
            // The package's launch intent restarts the app at its entry activity, and the current
            // activity is then finished.
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packageName));
            getActivity().finish();
        }
    }

    @SuppressWarnings("deprecation")
    private void initCookies() {
        // From Lollipop on, CookieManager persists cookies by itself; older versions need
        // CookieSyncManager created and started first.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().startSync();
        }

        removeAllCookie();
    }

    @SuppressWarnings("deprecation")
    private void removeAllCookie() {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeSessionCookies(null);
            // Removal is asynchronous on newer platforms; the callback only logs whether any
            // cookie was removed.
            cookieManager.removeAllCookies(LoginWebViewFragment::logCookieRemoval);
        }
    }

    private static void logCookieRemoval(Boolean result) {
        BaseLog.d("# removeAllCookie result is " + result);
    }
}
