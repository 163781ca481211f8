/*
 * Flags passed as a set to MemberViewHolder to choose which parts of a member row appear and how
 * they behave.
 */
package com.dorvitro.messenger.ui.common.viewholder;

/**
 * 뷰홀더 스타일 클래스
 */
public enum MemberViewHolderStyle {
    HideOnlineStatus, HidePositionWithDepartment,
    ShowTopDivider, ShowDivider, Checkable, Removable,
    ShowEmail, ShowInfoIcon, Clickable, ChannelMemberAdmin
}
