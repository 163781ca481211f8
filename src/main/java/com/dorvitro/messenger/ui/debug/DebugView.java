/*
 * Floating debug overlay that logs websocket activity; it is added straight to the WindowManager
 * while it is being built. init inflates the layout, wires drag, close and send, adds the overlay
 * window and subscribes to two websocket streams: connection events for the current session, and
 * status strings. Each connection event appends a "network: STATE" line, skipped when it repeats
 * the last line, and rebuilds the per-tenant connection summary. Status strings and network notes
 * from the service append more log lines. Send writes the summary plus all lines to the tracking
 * log and clears the lines; close removes the window, disposes the subscriptions and stops
 * DorvitroDebuggerService.
 */
package com.dorvitro.messenger.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class DebugView extends ConstraintLayout {
    /**
     * Holds every subscription. After dismiss disposes it, anything added later is disposed at
     * once.
     */
    private CompositeDisposable disposables;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Filled once in addFloatingWindow and used to limit dragging to the screen.
     */
    private Point screenSize = new Point();
    private View floatingView;
    private TextView tenantStatusView;
    private LinearLayout logContainer;
    private boolean hasMoved = false;
    private float downX = 0f;
    private float downY = 0f;
    private float lastX = 0f;
    private float lastY = 0f;

    public DebugView(Context context) {
        super(context);
        init(context);
    }

    public DebugView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DebugView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        disposables = new CompositeDisposable();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a root attaches the layout to this view and returns the root, so
        // floatingView is this DebugView itself, and that is the view added to the window.
        floatingView = inflater.inflate(R.layout.debug_layout, this);
        logContainer = floatingView.findViewById(R.id.linear_layout);
        tenantStatusView = floatingView.findViewById(R.id.tenant_connectivity_view);
        View topView = floatingView.findViewById(R.id.layout_top);
        // Only the top bar drags the window.
        topView.setOnTouchListener((v, event) -> {
            return onDragTouch(event);
        });
        floatingView.findViewById(R.id.button_close).setOnClickListener(this::onCloseClicked);
        floatingView.findViewById(R.id.button_send).setOnClickListener(this::onSendClicked);

        // Building the view is enough to show the overlay. If adding the window fails, the error
        // is only logged and init still subscribes.
        addFloatingWindow();
        observeWebSocket();
    }

    private void onCloseClicked(View view) {
        // dismiss runs before stopService because the service's onDestroy only drops its reference
        // and does not remove the window.
        dismiss();
        Context context = getContext();
        Intent intent = new Intent(context, DorvitroDebuggerService.class);
        context.stopService(intent);
    }

    private void onSendClicked(View view) {
        // "Sent" here means written to the tracking log at error level.
        BaseLog.e(Logger.LogType.TRACKING_LOG, "[WebSocket]\n" + getLogs());
        // Only the log lines are cleared; the tenant summary header stays.
        logContainer.removeAllViews();
        Toast.makeText(getContext(), "Logs have been sent.", Toast.LENGTH_SHORT).show();
    }

    public void dismiss() {
        try {
            // Subscriptions are disposed before the window is removed. A BadTokenException is
            // logged as a warning and any other failure at info level, so dismiss never throws.
            disposables.dispose();
            windowManager.removeView(floatingView);
        } catch (WindowManager.BadTokenException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.i(e);
        }
    }

    /**
     * Entry point for the service's network notes; each call appends one line.
     */
    public void setBaseActivityNetWorkReceiverState(String text) {
        logContainer.addView(createLogView(text));
    }

    private String getLogs() {
        // Starts with the tenant summary, then adds each log line followed by a newline. The cast
        // holds because only createLogView adds children.
        final StringBuilder builder = new StringBuilder(tenantStatusView.getText());
        for (int i = 0; i < logContainer.getChildCount(); i++) {
            builder.append(((TextView) logContainer.getChildAt(i)).getText());
            builder.append("\n");
        }

        return builder.toString();
    }

    private void observeWebSocket() {
        LoginRepository repository = new RepositoryHolder().getTenantContext();
        // Keeps only events for the current session, maps them to a NetworkState, then switches to
        // the main thread before touching views.
        disposables.add(WebSocketComponent.getWebSocketConnectionEvent()
            .filter(connectionEvent -> matchesSession(repository, connectionEvent))
            .map(DebugView::toNetworkState)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onNetworkStateChanged, BaseLog::w));
        // Status strings are not filtered by session.
        disposables.add(WebSocketComponent.getWebSocketStatusEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onStatusChanged, BaseLog::w));
    }

    private static boolean matchesSession(LoginRepository repository, WebSocketPool.ConnectionEvent connectionEvent) {
        // Reads the session from the repository on every event, so a session change is picked up
        // without resubscribing.
        return connectionEvent.session.equals(repository.getSession().getKeyValue());
    }

    private static NetworkState toNetworkState(WebSocketPool.ConnectionEvent connectionEvent) {
        // Combines device connectivity with the socket's connected flag into one state.
        return NetworkState.getNetworkStatus(
            NetworkUtil2.isNetworkConnected(),
            connectionEvent.isConnected);
    }

    private void onNetworkStateChanged(NetworkState networkState) {
        logNetworkState(networkState);
        loadTenants();
    }

    private void onStatusChanged(String status) {
        logContainer.addView(createLogView(status));
    }

    private TextView createLogView(String text) {
        TextView logView = new TextView(getContext());
        logView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        logView.setText(text);
        // Each log line is limited to two lines of text.
        logView.setMaxLines(2);
        logView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        logView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        return logView;
    }

    private void logNetworkState(NetworkState networkState) {
        String text = "network: " + networkState.name();
        // Appends only when the last line does not already contain this text. Example: two
        // CONNECTED events in a row give one line, but a status line between them lets the second
        // one through.
        if (logContainer.getChildCount() != 0) {
            TextView lastTextView = (TextView) logContainer.getChildAt(logContainer.getChildCount() - 1);
            if (!lastTextView.getText().toString().contains(text)) {
                logContainer.addView(createLogView(text));
            }
        } else {
            logContainer.addView(createLogView(text));
        }
    }

    private void loadTenants() {
        RepositoryHolder repositoryHolder = new RepositoryHolder();
        LoginRepository tenantContext = repositoryHolder.getTenantContext();
        MultiTenantRepository accountRepository = repositoryHolder.getAccountRepository(getContext());
        // Fully qualified to tell this MultiTenantRepository apart from the imported account type
        // of the same simple name.
        com.dorvitro.tenant.MultiTenantRepository repository = new com.dorvitro.tenant.MultiTenantRepository(accountRepository, tenantContext, tenantContext.getAccountRepository());
        MultiTenantItemManager tenantItemManager = new MultiTenantItemManager(repository, DataComponent.getMessengerValidator());
        // The summary is emptied first, then appendTenant adds one line for each tenant item as it
        // is emitted.
        tenantStatusView.setText("");
        disposables.add(tenantItemManager.getItems()
            .flatMapObservable(Observable::fromIterable)
            .subscribe(this::appendTenant, BaseLog::w));
    }

    private void appendTenant(MultiTenantItem item) {
        String id = item.getTenantName();
        boolean success = WebSocketComponent.hasWebSocketConnected(item.getSession().getKeyValue());
        // Each tenant adds a line of the form "name true" or "name false", showing whether its
        // socket is connected.
        tenantStatusView.setText(tenantStatusView.getText() + id + " " + success + "\n");
    }

    private void addFloatingWindow() {
        try {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(screenSize);
            int type;
            int flags;
            // Window type depends on the API level: TYPE_APPLICATION_OVERLAY on O and later,
            // TYPE_PHONE below M, and TYPE_SYSTEM_ALERT in between. FLAG_NOT_FOCUSABLE in every
            // branch lets key input reach the windows behind the overlay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                type = WindowManager.LayoutParams.TYPE_PHONE;
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the window
            // starts at (10, 10).
            layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                10, 10, type,
                flags,
                PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowManager.addView(floatingView, layoutParams);
        } catch (WindowManager.BadTokenException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
    }

    private boolean onDragTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window moves under the finger, which
                // would shift view-relative coordinates.
                downX = event.getRawX();
                lastX = downX;
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                // Moves by the change since the previous event. Example: lastX 100 and currentX
                // 112 move the window 12 pixels right.
                moveBy((int) (currentX - lastX), (int) (currentY - lastY));
                lastX = currentX;
                lastY = currentY;

                // A drag counts once the finger has moved more than 10 pixels on either axis from
                // the down point.
                float deltaX = Math.abs(downX - currentX);
                float deltaY = Math.abs(downY - lastY);
                if (deltaX > 10f || deltaY > 10f) {
                    // 이동한 경우에만 이벤트 발생 플래그 ON
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hasMoved) {
                    // 이동한 경우 이벤트 consume 후 flag OFF
                    hasMoved = false;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void moveBy(int deltaX, int deltaY) {
        int endX = layoutParams.x + deltaX;
        int endY = layoutParams.y + deltaY;
        // A move that would leave the screen is skipped, not clamped. Example: at x = 3, a drag of
        // -5 would give -2, so the window stays at 3.
        if (endX < 0 || endY < 0) {
            return;
        }
        try {
            // The right and bottom limits are the screen size minus this view's size.
            if (endX > screenSize.x - getWidth() || endY > screenSize.y - getHeight()) {
                return;
            }
            if (layoutParams != null) {
                layoutParams.x = endX;
                layoutParams.y = endY;
                windowManager.updateViewLayout(floatingView, layoutParams);
            }
        } catch (WindowManager.BadTokenException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.i(e.getMessage() + " / (x,y) = (" + deltaX + ", " + deltaY + ")");
        }
    }
}
