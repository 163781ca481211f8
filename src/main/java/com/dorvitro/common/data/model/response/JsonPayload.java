/*
 * Generic response envelope that pairs a Header with a typed result, built through Lombok.
 */
package com.dorvitro.common.data.model.response;

import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class JsonPayload<T> {
    Header header;
    T result;

    public Header getHeader() {
        return header;
    }

    public T getResult() {
        return result;
    }
}
