/*
 * Debug settings screen built in code with two categories: a websocket entry that starts the
 * floating debugger service, and an API category that shows a connectivity check and can force a
 * logout. Each onResume requests an access token for the current tenant and session, times the
 * request, and posts the result through a main-looper Handler into the "api_connection" summary.
 * All Rx subscriptions go into one CompositeDisposable that is cleared in onDestroyView. On M and
 * later, starting the debugger first needs overlay permission; without it a dialog sends the user
 * to the system overlay settings.
 */
package com.dorvitro.messenger.ui.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.tenant.MessengerValidatorImpl;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

public class DebugPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    /**
     * The Message.what value the handler recognises as a summary update for the API connection
     * entry.
     */
    private static final int MSG_API_CONNECTION = 1000;

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A Handler created without arguments binds to the creating thread's looper, which is the main
     * thread for a fragment. So handleMessage can update the UI even though the token result may
     * arrive on another thread.
     */
    private Handler apiConnectionHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_API_CONNECTION:
                    String message = (String) msg.obj;
                    // Looks the entry up by the key set in onCreatePreferences, so the two key
                    // strings must stay the same.
                    getPreferenceManager().findPreference("api_connection").setSummary(message);
                    break;
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
        Preference websocketPreference = new Preference(context);
        websocketPreference.setKey("websocket_debug");
        websocketPreference.setTitle(R.string.websocket_debug);
        websocketPreference.setOnPreferenceClickListener(this);
        Preference expireSessionPreference = new Preference(context);
        expireSessionPreference.setKey("expire_session");
        expireSessionPreference.setTitle(R.string.expire_session);
        expireSessionPreference.setOnPreferenceClickListener(this);

        PreferenceCategory websocketCategory = new PreferenceCategory(context);
        websocketCategory.setKey("websocket");
        websocketCategory.setTitle(R.string.websocket);
        preferenceScreen.addPreference(websocketCategory);
        websocketCategory.addPreference(websocketPreference);

        Preference apiConnectionPreference = new Preference(context);
        apiConnectionPreference.setKey("api_connection");
        apiConnectionPreference.setTitle(R.string.api_connection);
        apiConnectionPreference.setSummary(R.string.api_connection_try);

        PreferenceCategory apiCategory = new PreferenceCategory(context);
        apiCategory.setKey("api");
        apiCategory.setTitle(R.string.api);
        preferenceScreen.addPreference(apiCategory);
        apiCategory.addPreference(apiConnectionPreference);
        apiCategory.addPreference(expireSessionPreference);

        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen repeats the check and overwrites the
        // summary.
        loadApiConnection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear() disposes the current subscriptions but keeps the container usable, so
        // subscriptions added on a later onResume still work.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A click on the websocket entry is reported as handled; the expire_session branch falls
        // through and returns false even though it started a logout.
        if (preference.getKey().equals("websocket_debug")) {
            // Skips the start when the service is already running, so a second tap does not create
            // a second overlay.
            if (!isServiceRunning(DorvitroDebuggerService.class)) {
                startDebugger();
            }
            return true;
        } else if (preference.getKey().equals("expire_session")) {
            LoginRepository repository = new RepositoryHolder().getTenantContext();
            disposables.add(repository.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSessionExpired, BaseLog::w));
        }
        return false;
    }

    private void onSessionExpired() {
        Toast.makeText(getContext(), R.string.session_is_expired, Toast.LENGTH_SHORT).show();
    }

    private boolean isServiceRunning(Class<?> clz) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names with each running service's component class.
            if (clz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void startDebugger() {
        // ****************************************************************
        //  - Android M 버전 이상에서는
        //      - Settings.canDrawOverlays() 메서드를 통해 권한이 허용 여부를 확인한다.
        //      - Permission 허용이 안되어 있으면 Permission 화면으로 유도한다.
        // ****************************************************************
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            // The cancel listener is null, so the "not agree" button only closes the dialog.
            showPermissionDialog(this::requestOverlayPermission, null);
        } else {
            Intent intent = new Intent(getContext(), DorvitroDebuggerService.class);
            // This action string must match the one DorvitroDebuggerService checks to build the
            // overlay.
            intent.setAction("ACTION_START_SERVICE");
            getActivity().startService(intent);
        }
    }

    private void requestOverlayPermission() {
        startOverlayPermissionActivity(1235);
    }

    private void startOverlayPermissionActivity(int request) {
        // The "package:" URI opens the overlay setting for this app rather than the general list.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, request);
    }

    public void showPermissionDialog(CommonDialog.ConfirmListener confirmClickListener, CommonDialog.CancelListener notAgreeClickListener) {
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(getActivity(), null,
                getString(R.string.permission_relation_message_overlay_debug),
                R.string.permission_agree, R.string.permission_not_agree);
        // Not cancelable, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setConfirmListener(confirmClickListener).setCancelListener(notAgreeClickListener).show();
    }

    private void loadApiConnection() {
        LoginRepository repository = new RepositoryHolder().getTenantContext();

        Single<String> accessToken = new MessengerValidatorImpl().getAccessToken(repository.getTenantDomain(), repository.getSession());
        // Elapsed time is measured from just before the subscribe call to the callback.
        long start = System.currentTimeMillis();
        // The two-argument callback receives either the token or the error. There is no observeOn
        // here, so the result is passed to the UI through the Handler.
        disposables.add(accessToken.subscribe((s, throwable) -> onApiConnectionResult(start, s, throwable)));
    }

    private void onApiConnectionResult(long start, String s, Throwable throwable) {
        String text;
        // An empty token counts as a failure just like an error. Example: a token that arrives
        // after 120 ms gives the success text formatted with 120.
        if (TextUtils.isEmpty(s) || throwable != null) {
            text = getString(R.string.api_connection_fail);
        } else {
            text = getString(R.string.api_connection_success, System.currentTimeMillis() - start);
        }

        apiConnectionHandler.sendMessage(apiConnectionHandler.obtainMessage(MSG_API_CONNECTION, text));
    }
}
