/*
 * Shows a call event in the channel log as an icon and one line of text. setVoipMessage parses the
 * message content as a JSON object, reads its "type" and maps that to an icon and a string. It
 * also reads "voipType" for offers and "duration" for ended calls. Parsing and runtime errors are
 * caught and logged, leaving whatever the views already showed.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.common.TimeUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageVoipView extends LinearLayout {
    private ImageView callTypeIcon;
    private TextView callTypeText;
    private String TAG = "ChannelLogVoipView";

    public MessageVoipView(Context context) {
        super(context);
        init(context);
    }

    public MessageVoipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageVoipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_voip, this, true);
        callTypeIcon = findViewById(R.id.call_type_imageview);
        callTypeText = findViewById(R.id.call_type_textview);
    }

    public void setVoipMessage(String content) {
        try {
            JSONObject jsonMessage = new JSONObject(content);
            String callType = jsonMessage.getString("type");

            // An empty type returns before anything is changed; a missing "type" key has already
            // thrown JSONException in getString and is logged below.
            if (StringUtils.isEmpty(callType) || callTypeIcon == null) return;

            Context context = getContext();

            if (callType.equals("offer")) {
                callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_s));
                // An offer without voipType is labeled as a voice call, and any value other than
                // "voice" counts as video.
                if (jsonMessage.has("voipType")) {
                    String type = jsonMessage.getString("voipType");
                    if (type.equals("voice")) {
                        callTypeText.setText(R.string.chat_viewholder_request_voip_voice);
                    } else {
                        callTypeText.setText(R.string.chat_viewholder_request_voip_video);
                    }
                } else {
                    callTypeText.setText(R.string.chat_viewholder_request_voip_voice);
                }
            } else if (callType.equals("leave") || callType.equals("close") || callType.equals("error")) {
                callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_end_call_s));
                // Duration is read only when present. A missing or zero value shows the generic
                // end-of-call text, while a positive value such as 125 is passed to
                // TimeUtil.formatDuration for display.
                long duration = jsonMessage.has("duration") ? jsonMessage.getLong("duration") : 0;
                if (duration > 0) {
                    String timeString = TimeUtil.formatDuration(duration);
                    callTypeText.setText(timeString);
                } else {
                    callTypeText.setText(R.string.chat_viewholder_end_voip);
                }
            } else if (callType.equals("decline") || callType.equals("busy")) {
                callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel_call_s));
                callTypeText.setText(R.string.chat_viewholder_notresponse_voip);
            } else if (callType.equals("dismiss")) {
                callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel_call_s));
                callTypeText.setText(R.string.chat_viewholder_end_voip);
            } else if (callType.equals("timeout")) {
                callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel_call_s));
                // A type matched by no branch leaves the previous icon and text in place, which
                // matters when the view is reused for another message.
                callTypeText.setText(R.string.chat_viewholder_notresponse_voip);
            }
        } catch (JSONException e) {
            // JSON errors are logged as warnings together with the raw content, while
            // NullPointerException and other exceptions are logged as errors with only their
            // message.
            BaseLog.w(e.getMessage() + " / " + content, e);
        } catch (NullPointerException e) {
            BaseLog.e(TAG, "voipMessage text NPE = " + e.getMessage());
        } catch (Exception e) {
            BaseLog.e(TAG, "voipMessage text exception = " + e.getMessage());
        }
    }
}
