/*
 * Carries a list of preference updates pushed over the websocket; Gson fills the action and the
 * contents list from the JSON.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.Preference;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberPreferenceMessage extends BaseMessage {
    public enum Action {
        @SerializedName("update")
        Update
    }

    @SerializedName("action")
    private Action action;

    @SerializedName("contents")
    private List<Preference> contents;

    @Override
    public String toString() {
        return "MemberPreferenceMessage(" +
                "action=" + this.getAction() +
                ", contents=" + this.getContents() +
                ")";
    }

    public Action getAction() {
        return this.action;
    }

    public List<Preference> getContents() {
        return this.contents;
    }

    /**
     * Requires the update action and a non-empty list; the entries themselves are not checked, so
     * a list of partial preferences still passes.
     */
    @Override
    public boolean isValid() {
        return null != this.action &&
                null != this.contents &&
                !this.contents.isEmpty();
    }
}
