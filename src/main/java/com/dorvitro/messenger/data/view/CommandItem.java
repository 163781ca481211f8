/*
 * Row data for one command offered by an app or the system. The generated constructor takes the
 * nine final fields in declaration order.
 */
package com.dorvitro.messenger.data.view;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@RequiredArgsConstructor
public class CommandItem {
    private final String appName;
    private final String appId;
    private final String appDescription;
    private final String id;
    private final String name;
    private final String param;
    private final String description;
    private final String iconUrl;
    private final boolean isSystemCommand;
    /**
     * These three are not constructor arguments and change only through the generated setters.
     */
    private boolean isFirstCommandInApp = false;
    private int minLength = -1;
    private int maxLength = -1;

    /**
     * Matches on appId alone, so two commands of the same app are equal. Returns false when either
     * appId is null.
     */
    public boolean equals(final CommandItem other) {
        if (other != null && other.appId != null && appId != null) {
            return other.appId.equals(appId);
        }
        return false;
    }
}
