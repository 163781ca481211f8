/*
 * Tracks which member ids are subscribed over one socket and sends subscribe or unsubscribe
 * requests as JSON, in chunks of at most twenty ids. Both public operations split the input and
 * then send one request per chunk. The tracked set changes only for chunks sent while the action
 * reports a connection.
 */
package com.dorvitro.messenger.data.websocket.impl;

import com.dorvitro.messenger.data.websocket.api.MemberStatusRequestMessage;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebSocketMemberSubscriber implements MemberSubscriberInterface {
  private static final int MEMBER_SUBSET_COUNT = 20;

  private final WebSocket.ActionInterface webSocketAction;
  private final Gson gson;

  /**
   * Ids are added after each subscribe chunk is sent and removed after each unsubscribe chunk;
   * otherwise only clearSubscribedMembers changes it.
   */
  private final Set<String> subscribeMembers;

  public WebSocketMemberSubscriber(WebSocket.ActionInterface webSocketAction) {
    this.gson = new Gson();
    this.webSocketAction = webSocketAction;
    this.subscribeMembers = new HashSet<>();
  }

  @Override
  public Set<String> getSubscribedMembers() {
    // Returns a copy, so callers iterating it are unaffected by later sends.
    return new HashSet<>(subscribeMembers);
  }

  @Override
  public void clearSubscribedMembers() {
    subscribeMembers.clear();
  }

  @Override
  public void subscribeMembers(Set<String> members) {
    // members are sent in subsets of MEMBER_SUBSET_COUNT
    List<Set<String>> memberParts = splitMembers(members);
    for (Set<String> part : memberParts) {
      subscribeMembersInternal(part);
    }
  }

  /**
   * A new chunk starts whenever the running count is a multiple of twenty: 45 ids give chunks of
   * 20, 20 and 5, and an empty set gives an empty list, so nothing is sent. Which ids share a
   * chunk follows the input set's iteration order.
   */
  private List<Set<String>> splitMembers(Set<String> members) {
    List<Set<String>> divides = new ArrayList<>();

    Set<String>  entry = new HashSet<>();
    int i = 0;
    for (String memberId: members) {
      if (i % MEMBER_SUBSET_COUNT == 0) {
        entry = new HashSet<>();
        divides.add(entry);
      }
      entry.add(memberId);
      ++i;
    }

    return divides;
  }

  private void subscribeMembersInternal(Set<String> members) {
    // When not connected, the chunk is skipped silently and its ids are not recorded; when
    // connected, the set is updated whatever send returns.
    if (webSocketAction.isConnected()) {
      MemberStatusRequestMessage requestMessage = new MemberStatusRequestMessage(
          MemberStatusRequestMessage.Action.Subscribe, members);
      webSocketAction.send(gson.toJson(requestMessage));
      subscribeMembers.addAll(members);
    }
  }

  @Override
  public void unsubscribeMembers(Set<String> members) {
    // members are sent in subsets of MEMBER_SUBSET_COUNT
    List<Set<String>> memberParts = splitMembers(members);
    for (Set<String> part : memberParts) {
      unsubscribeMembersInternal(part);
    }
  }

  private void unsubscribeMembersInternal(Set<String> members) {
    // Same connection check as for subscribing; a skipped chunk leaves its ids in the tracked set.
    if (webSocketAction.isConnected()) {
      MemberStatusRequestMessage requestMessage = new MemberStatusRequestMessage(
          MemberStatusRequestMessage.Action.Unsubscribe, members);
      webSocketAction.send(gson.toJson(requestMessage));
      subscribeMembers.removeAll(members);
    }
  }
}
