/*
 * Outer envelope of API responses: a header plus a typed result, which the data sources unwrap
 * with getResult.
 */
package com.dorvitro.api;

class Payload<T> {
    Header header;
    T result;

    @Override
    public String toString() {
        return "Payload(header=" + this.getHeader() + ", result=" + this.getResult() + ")";
    }

    public Header getHeader() {
        return this.header;
    }

    public T getResult() {
        return this.result;
    }
}
