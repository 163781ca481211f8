/*
 * Immutable holder of a department name, set once at construction.
 */
package com.dorvitro.api;

public class MemberDepartment {
    private final String name;

    public MemberDepartment(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
