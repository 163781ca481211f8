/*
 * Carries a member update pushed over the websocket, with Gson filling the action and a Member as
 * content.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.annotations.SerializedName;

public class MemberMessage extends BaseMessage {
    public enum Action {
        /**
         * The only recognised action; any other JSON action string leaves action null and so fails
         * isValid.
         */
        @SerializedName("update")
        Update
    }

    @SerializedName("action")
    private Action action;

    @SerializedName("content")
    private Member content;

    @Override
    public String toString() {
        return "MemberMessage(" +
                "action=" + this.getAction() +
                ", content=" + this.getContent() +
                ")";
    }

    public Action getAction() {
        return this.action;
    }

    public Member getContent() {
        return this.content;
    }

    /**
     * Every condition must hold: an action, a content object, and an id, name and email address
     * that StringUtils.isBlank does not report as blank.
     */
    @Override
    public boolean isValid() {
        return null != this.action &&
                null != this.content &&
                !StringUtils.isBlank(this.content.getId()) &&
                !StringUtils.isBlank(this.content.getName()) &&
                !StringUtils.isBlank(this.content.getEmailAddress());
    }
}
