/*
 * Carries one member's status entry pushed over the websocket, with Gson filling the action and
 * the entry.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.MemberStatusEntry;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class MemberStatusMessage extends BaseMessage {
    public enum Action {
        @SerializedName("update")
        Update
    }

    @SerializedName("action")
    private Action action;

    @SerializedName("content")
    private MemberStatusEntry content;

    @Override
    public String toString() {
        return "MemberStatusMessage(" +
                "action=" + this.getAction() +
                ", content=" + this.getContent() +
                ")";
    }

    public Action getAction() {
        return this.action;
    }

    public MemberStatusEntry getContent() {
        return this.content;
    }

    /**
     * Valid only with a recognised action, an entry, and a member id that StringUtils.isEmpty does
     * not report as empty; an unknown action string leaves action null and so fails.
     */
    @Override
    public boolean isValid() {
        return null != this.action &&
                null != this.content &&
                !StringUtils.isEmpty(this.content.getMemberId());
    }
}
