/*
 * Builds the socket request that subscribes to or unsubscribes from the status of a set of
 * members. Gson serializes it with type "memberStatus", an action, and the member ids.
 */
package com.dorvitro.messenger.data.websocket.api;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class MemberStatusRequestMessage extends WebSocketRequestMessage {

    public static final String TYPE = "memberStatus";

    @SerializedName("action")
    private Action action;

    /**
     * The member ids are serialized under the JSON key "content", not under the field name.
     */
    @SerializedName("content")
    private Set<String> memberIds;

    public void setAction(Action action) {
        this.action = action;
    }

    public void setMemberIds(Set<String> memberIds) {
        this.memberIds = memberIds;
    }

    @Override
    public String toString() {
        return "MemberStatusRequestMessage(action=" + getAction() + ", memberIds=" + getMemberIds() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Set<String> getMemberIds() {
        return memberIds;
    }

    public MemberStatusRequestMessage(Action action, Set<String> memberIds) {
        // The type is set in the constructor, so every instance serializes as a memberStatus
        // request whichever setters are called afterwards.
        setType(TYPE);

        this.action = action;
        this.memberIds = memberIds;
    }

    /**
     * Gson writes these constants in lowercase, as "subscribe" and "unsubscribe".
     */
    public enum Action {
        @SerializedName("subscribe")
        Subscribe,

        @SerializedName("unsubscribe")
        Unsubscribe
    }
}
