/*
 * Usage envelope giving its own used bytes alongside a nested tenant block with used bytes, a byte
 * limit, and almost-over and over flags.
 */
package com.dorvitro.messenger.data.api.response;

import lombok.Getter;

@Getter
public class DMMessengerUsageResponse extends DMBaseResponse {
    private Result result;

    @Getter
    public static class Result {
        private long usageBytes;
        private Tenant tenant;

        @Getter
        public static class Tenant {
            private boolean almostOver;
            private boolean over;
            private long usageBytes;
            private long limitBytes;
        }
    }
}
