/*
 * Contract for sending member subscribe and unsubscribe requests and tracking subscribed ids.
 */
package com.dorvitro.messenger.data.websocket.interfaces;

import java.util.Set;

public interface MemberSubscriberInterface {
  Set<String> getSubscribedMembers();
  void clearSubscribedMembers();
  void subscribeMembers(Set<String> members);
  void unsubscribeMembers(Set<String> members);
}
