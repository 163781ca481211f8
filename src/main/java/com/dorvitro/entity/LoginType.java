/*
 * Lists the login types, each with a fixed numeric id and a changeable postfix that starts empty.
 */
package com.dorvitro.entity;

public enum LoginType {
    CLOUD(100),

    SERVER(101),

    GOV(102);

    public final int typeId;

    private String postfix;

    LoginType(int typeId) {
        this.typeId = typeId;
        this.postfix = "";
    }

    public LoginType next() {
        LoginType[] values = LoginType.values();
        // Cycles through the types in declaration order and wraps, so GOV.next() is CLOUD.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Each constant is a single shared instance, so a postfix set here is seen by every user of
     * that constant.
     */
    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }
    public String getPostfix() { return postfix; }

    /**
     * Unknown ids fall back to CLOUD, for example fromId(7).
     */
    public static LoginType fromId(int typeId) {
        for(LoginType it : LoginType.values()) {
            if (it.typeId == typeId) {
                return it;
            }
        }

        return LoginType.CLOUD;
    }
}
