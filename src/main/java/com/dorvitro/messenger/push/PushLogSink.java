package com.dorvitro.messenger.push;

import com.dorvitro.messenger.push.model.PushMessageModel;

import io.reactivex.Single;

/**
 * push message 를 로깅 하는 로그 모듈 interface
 */
public interface PushLogSink {

    /**
     * push message 수신로그 정보 저장하기 위한 모듈용 인터페이스
     * @param model 푸시메세지 객체
     * @param isBackgroundMode 현재 어플리케이션 background 상태인지 여부
     * @param notificationImportance {@link android.app.NotificationManager#getImportance()}
     * @param ringerMode {@link android.media.AudioManager#getRingerMode()}
     * @param interruptionFilter {@link android.app.NotificationManager#getCurrentInterruptionFilter()}
     * @param threadNotificationOptions 현재 설정의 알림 타입
     */
    void recordPush(PushMessageModel model,
                    boolean isBackgroundMode,
                    int notificationImportance,
                    int ringerMode,
                    int interruptionFilter,
                    String threadNotificationOptions);

    /**
     * 두 시간 값으로 문자열 조회
     */
    Single<String> findSessionKey(long start, long end);
}
