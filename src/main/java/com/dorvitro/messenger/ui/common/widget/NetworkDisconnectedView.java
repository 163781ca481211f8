/*
 * Shows a message banner while the network or socket is unavailable, appearing only after a delay
 * and hiding at once on recovery. setNetworkState sets the text immediately and queues show or
 * hide messages on a Handler, whose callback changes visibility. A hide also removes any pending
 * show, so an outage shorter than the delay never becomes visible.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.NetworkState;

/**
 * 네트워크가 연결되어 있지 않을 경우 나타나는 뷰
 */
public class NetworkDisconnectedView extends FrameLayout {
    private static final int MSG_SHOW = 100;
    private static final int MSG_HIDE = 101;
    /**
     * For example, UNAVAILABLE at 0 s followed by SOCKET_ALSO_AVAILABLE at 1 s leaves the view
     * gone, while a recovery after 3 s hides a banner already shown.
     */
    private static final long DELAY_NETWORK_CONNECTED_MESSAGE = 3000L;

    private TextView messageTextView;
    private Handler handler;

    public NetworkDisconnectedView(Context context) {
        this(context, null);
    }

    public NetworkDisconnectedView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NetworkDisconnectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_network_disconnected, this);

        messageTextView = (TextView) findViewById(R.id.message_text_view);
        // The callback runs on the looper of the thread building the view, which must own one, and
        // visibility is changed there.
        handler = new Handler(NetworkDisconnectedView.this::onStateMessage);
    }

    private boolean onStateMessage(Message msg) {
        if (msg.what == MSG_HIDE) {
            handler.removeMessages(MSG_SHOW);
            setVisibility(GONE);
            return true;
        } else if (msg.what == MSG_SHOW) {
            setVisibility(VISIBLE);
            return true;
        }
        // Other codes return false so the Handler's own handleMessage receives them.
        return false;
    }

    /**
     * 네트워크 상태 변경시 네트워크 상태에 따라 딜레이 및 메시지를 표시한다.
     *
     * @param state NetworkState
     * @see NetworkState
     */
    public void setNetworkState(@NonNull NetworkState state) {
        switch (state) {
            case SOCKET_ALSO_AVAILABLE:
                handler.sendEmptyMessage(MSG_HIDE);
                break;
            case NETWORK_ONLY_AVAILABLE:
            case UNAVAILABLE:
                // Repeated unavailable states each queue another show; the next hide clears all of
                // them.
                messageTextView.setText(state.getMessageRes());
                handler.sendEmptyMessageDelayed(MSG_SHOW, DELAY_NETWORK_CONNECTED_MESSAGE);
                break;
        }
    }
}
