/*
 * Mode argument to MessageRepository's fetchMessage and getMessage overloads.
 */
package com.dorvitro.messenger.domain;

public enum MessageQueryType {
  Initial, After, Before
}
