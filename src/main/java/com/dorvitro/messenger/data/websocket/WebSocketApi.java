/*
 * Contract for subscribing to and unsubscribing from sets of members.
 */
package com.dorvitro.messenger.data.websocket;

import java.util.Set;

public interface WebSocketApi {

    void subscribeMembers(Set<String> members);

    void unsubscribeMembers(Set<String> members);
}
