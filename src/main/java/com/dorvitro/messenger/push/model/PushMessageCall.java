/*
 * Builds an incoming-call push from a JSON body. It takes the phone number, caller name and tenant
 * ID, and composes the title and content from string resources.
 */
package com.dorvitro.messenger.push.model;

import android.content.Context;

import com.dorvitro.messenger.push.R;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageCall extends AbsPushMessage {

    private String phoneNumber;
    private String name;
    private String title;
    private String content;
    private String tenantId;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * getString throws when a key is missing or null, so an absent field or malformed JSON is
     * logged and yields null instead of a partly filled object. The content is the call resource
     * formatted with the caller name.
     */
    public static PushMessageCall fromJson(Context context, String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            PushMessageCall push = new PushMessageCall();

            push.phoneNumber = jsonObject.getString("phoneNumber");
            push.name = jsonObject.getString("name");
            push.title = context.getString(R.string.app_name);
            push.content = context.getString(R.string.push_notification_call_to, push.name);
            push.tenantId = jsonObject.getString("tenantId");
            return push;
        } catch (JSONException e) {
            BaseLog.e("@PushMessageCall failed", e);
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
     * Call pushes never carry a badge count.
     */
    @Override
    public int getBadgeCount() {
        return 0;
    }
}
