package com.dorvitro.messenger.ui.channel.setting;

/**
 * Whether kicking is allowed, and whether it carries the WithAlert mark.
 */
public enum KickState {

    /**
     * 강퇴 권한이 없는 상태
     */
    CAN_NOT_KICK,

    /**
     * 강퇴 권한을 얻었지만 WithAlert 가 붙어있는 상태
     */
    CAN_KICK_WITH_ALERT,

    /**
     * 권한을 얻었고, WithAlert 가 붙어있지 않은 상태
     */
    CAN_KICK;

}
