/*
 * List response body: the contents of one page, the totalCount, and a references map. The member
 * data source reads contents, and fetch also reads the parsed references.
 */
package com.dorvitro.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

class Results<T> extends Content implements Serializable {

    List<T> contents;
    Map<String, Map> references;
    int totalCount;

    public List<T> getContents() {
        return contents;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public Map<String, Map> getReferences() {
        return references;
    }
}
