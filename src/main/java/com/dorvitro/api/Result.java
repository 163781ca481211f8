/*
 * Single-object response body: one content value plus a references map, which the override returns
 * for Content.
 */
package com.dorvitro.api;

import java.io.Serializable;
import java.util.Map;

class Result<T> extends Content implements Serializable {

    T content;
    Map<String, Map> references;

    public T getContent() {
        return content;
    }

    @Override
    public Map<String, Map> getReferences() {
        return references;
    }
}
