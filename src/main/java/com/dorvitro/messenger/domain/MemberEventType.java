/*
 * The two kinds of change a MemberEvent can report.
 */
package com.dorvitro.messenger.domain;

public enum MemberEventType {
  StatusChanged,
  ProfileUpdated
}
