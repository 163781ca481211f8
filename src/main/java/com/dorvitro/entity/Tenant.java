package com.dorvitro.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A tenant as the tenant lookup returns it: its id and its display name.
 */
@Getter
@ToString
@EqualsAndHashCode
public class Tenant {
    private final String id;
    private final String name;

    public Tenant(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
