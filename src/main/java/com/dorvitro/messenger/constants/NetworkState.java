/*
 * Maps two availability flags to one of three states, each carrying the string resource for its
 * message.
 */
package com.dorvitro.messenger.constants;

import com.dorvitro.messenger.resource.R;

public enum NetworkState {
    NETWORK_ONLY_AVAILABLE(R.string.socket_disconnected),
    /**
     * Carries -1 instead of a string resource, so getMessageRes gives no displayable message for
     * this state.
     */
    SOCKET_ALSO_AVAILABLE(-1),
    UNAVAILABLE(R.string.network_disconnected);

    NetworkState(int res) {
        messageRes = res;
    }

    private final int messageRes;

    public int getMessageRes() {
        return messageRes;
    }

    /**
     * A false available wins over wssAvailable, so (false, true) gives UNAVAILABLE and (true,
     * false) gives NETWORK_ONLY_AVAILABLE.
     */
    public static NetworkState getNetworkStatus(boolean available, boolean wssAvailable) {
        if (!available) {
            return UNAVAILABLE;
        } else {
            if (wssAvailable) {
                return SOCKET_ALSO_AVAILABLE;
            } else {
                return NETWORK_ONLY_AVAILABLE;
            }
        }
    }
}
