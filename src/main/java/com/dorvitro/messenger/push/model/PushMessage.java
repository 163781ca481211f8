/*
 * Common view of a push: title, content text and badge count.
 */
package com.dorvitro.messenger.push.model;

public interface PushMessage {
    String getTitle();
    String getContent();
    int getBadgeCount();
}
