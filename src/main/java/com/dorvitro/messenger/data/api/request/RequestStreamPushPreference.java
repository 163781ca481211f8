/*
 * Holds one public flag that is final, so it cannot change once constructed.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestStreamPushPreference {
    public final boolean useStreamChannel;

    public RequestStreamPushPreference(boolean useStreamChannel) {
        this.useStreamChannel = useStreamChannel;
    }
}
