/*
 * Read-only holder for a set of file extension strings; the getter hands back the set itself.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

import java.util.Set;

public class ResponseFileExtension {
    private Set<String> extensions;

    public Set<String> getExtensions() {
        return extensions;
    }
}
