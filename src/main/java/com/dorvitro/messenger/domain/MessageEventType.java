/*
 * Created and CreatedByMe are separate values, so switches must cover both.
 */
package com.dorvitro.messenger.domain;

public enum MessageEventType {
  Created,
  CreatedByMe,
  Updated,
  Deleted
}
