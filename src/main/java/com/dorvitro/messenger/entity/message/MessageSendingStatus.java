package com.dorvitro.messenger.entity.message;

/*
Message의 전송 상태를 나타내는 Entity
 */
public enum MessageSendingStatus {
    /**
     * Message가 기본(서버)상태에 있는 경우
     */
    SENT,

    /**
     * Message가 아직 전송처리중에 있는 경우
     */
    SENDING,

    /**
     * Message의 전송이 실패한 경우
     */
    SENDING_FAILED,
}
