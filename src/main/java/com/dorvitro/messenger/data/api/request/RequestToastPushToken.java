/*
 * Fields are private, with no setters or getters, so instances come from the Lombok builder, for
 * example builder().token(t).uid(u).build().
 */
package com.dorvitro.messenger.data.api.request;

import lombok.Builder;

@Builder
public class RequestToastPushToken {
    private String token;
    private String pushType;
    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;
    private String timezoneId;
    private String country;
    private String language;
    private String uid;
    private String deviceId;
}
