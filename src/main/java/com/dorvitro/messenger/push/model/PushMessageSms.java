/*
 * Builds an SMS push from a JSON body carrying phone number, sender name, message text and tenant
 * ID. toString formats these fields through their getters for logging.
 */
package com.dorvitro.messenger.push.model;

import android.content.Context;

import com.dorvitro.messenger.push.R;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageSms extends AbsPushMessage {

    private String phoneNumber;
    private String name;
    private String message;
    private String title;
    private String content;
    private String tenantId;

    @Override
    public String toString() {
        return "PushMessageSMS(" +
                "phoneNumber=" + getPhoneNumber() +
                ", name=" + getName() +
                ", message=" + getMessage() +
                ", title=" + getTitle() +
                ", content=" + getContent() +
                ", tenantId=" + getTenantId() +
                ")";
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Each key is required: a missing or null field throws JSONException, which is logged and
     * turns into a null result. The title is always the app name. The content is the SMS resource
     * formatted with the sender name, while the message text is kept in its own field.
     */
    public static PushMessageSms fromJson(Context context, String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            PushMessageSms push = new PushMessageSms();

            push.phoneNumber = jsonObject.getString("phoneNumber");
            push.name = jsonObject.getString("name");
            push.message = jsonObject.getString("message");
            push.title = context.getString(R.string.app_name);
            push.content = context.getString(R.string.push_notification_sms_to, push.name);
            push.tenantId = jsonObject.getString("tenantId");
            return push;
        } catch (JSONException e) {
            BaseLog.e("@createPushMessage failed", e);
        }
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    /**
     * SMS pushes report a badge count of 0.
     */
    @Override
    public int getBadgeCount() {
        return 0;
    }
}
