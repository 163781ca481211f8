/*
 * Usage envelope whose result gives used and limit bytes, almost-over and over flags, and a
 * breakdown by service, where each service lists detail items with their own byte counts.
 */
package com.dorvitro.messenger.data.api.response;

import java.util.List;

import lombok.Getter;

@Getter
public class DMMemberUsageResponse extends DMBaseResponse {
    private Result result;

    @Getter
    public static class Result {
        private boolean almostOver;
        private boolean over;
        private long usageBytes;
        private long limitBytes;
        List<Service> services;
    }

    @Getter
    public static class Service {
        private String code;
        private String name;
        private List<Details> details;
        private long usageBytes;
    }

    @Getter
    public static class Details {
        private String code;
        private String name;
        private long usageBytes;
    }
}
