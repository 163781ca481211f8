package com.dorvitro.messenger.ui.channel.setting;

/**
 * Leave permission like KickState, plus a value for one-to-one channels.
 */
public enum LeaveState {

    /**
     * 탈퇴 권한이 없는 상태
     */
    CAN_NOT_LEAVE,

    /**
     * 탈퇴 권한을 얻었지만 WithAlert 가 붙어있는 상태
     */
    CAN_LEAVE_WITH_ALERT,

    /**
     * 권한을 얻었고, WithAlert 가 붙어있지 않은 상태
     */
    CAN_LEAVE,

    /**
     * 1:1 대화인 경우
     */
    CAN_LEAVE_DIRECT_CHANNEL

}
