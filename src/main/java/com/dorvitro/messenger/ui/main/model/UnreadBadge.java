package com.dorvitro.messenger.ui.main.model;

/**
 * What the all-channels tab shows on its icon: nothing, the unread mark or the mention mark.
 */
public class UnreadBadge {

    public enum Type {
        None,
        HasUnread,
        HasMention
    }

    private final Type type;

    public UnreadBadge(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
