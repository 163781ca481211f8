/*
 * Read-only holder for a project identifier string, exposed through a single getter.
 */
package com.dorvitro.common.data.model.response.metering;

public class ResponseProject {
    private String id;

    public String getId() {
        return id;
    }
}
