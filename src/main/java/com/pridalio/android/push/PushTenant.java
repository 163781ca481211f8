package com.pridalio.android.push;

/**
 * A tenant the token is registered for: its id and the user id within it. A tenant replaces the
 * client's own user id, and the token is registered as "token#tenant=id".
 */
public class PushTenant {
    private final String id;
    private final String userId;

    public PushTenant(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
