/*
 * Holds a department name fixed at construction, with no null check.
 */
package com.dorvitro.messenger.entity;

public class MemberDepartment {

    private final String name;

    public MemberDepartment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
