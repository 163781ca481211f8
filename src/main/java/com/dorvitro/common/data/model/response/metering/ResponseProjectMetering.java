/*
 * Groups three ResponseMetering readings, one each for tenant, member and project, so callers can
 * check the limit flags of each scope separately.
 */
package com.dorvitro.common.data.model.response.metering;

public class ResponseProjectMetering {
    private ResponseMetering tenant;
    private ResponseMetering member;
    private ResponseMetering project;

    public ResponseMetering getTenant() {
        return tenant;
    }

    public ResponseMetering getMember() {
        return member;
    }

    public ResponseMetering getProject() {
        return project;
    }
}
