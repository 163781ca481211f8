/*
 * Immutable holder of a position name; a member's position id is looked up to one of these in the
 * parsed references when the member is mapped.
 */
package com.dorvitro.api;

public class MemberPosition {

    private final String name;

    public MemberPosition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
