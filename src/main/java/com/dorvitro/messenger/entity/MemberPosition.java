/*
 * Holds a position name fixed at construction, with no null check.
 */
package com.dorvitro.messenger.entity;

public class MemberPosition {

    private final String name;

    public MemberPosition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
