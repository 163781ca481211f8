/*
 * Copies the messenger limits in the response's value (file size, file and image retention days,
 * message deletion permission and window) into a MessengerSetting.
 */
package com.dorvitro.api;

import com.dorvitro.api.response.ResponseMessengerSetting;
import com.dorvitro.entity.MessengerSetting;

public class SettingMapper {

    public static MessengerSetting convert(ResponseMessengerSetting responseMessengerSetting) {
        // The response's value is read without a null check, so it must be present.
        ResponseMessengerSetting.Value value = responseMessengerSetting.value;
        return MessengerSetting.builder()
                .fileSizeLimit(value.fileSizeLimit)
                .fileRetentionPeriodDays(value.fileRetentionPeriodDays)
                .imageRetentionPeriodDays(value.imageRetentionPeriodDays)
                .canDeleteMessage(value.canDeleteMessage)
                .messageDeletablePeriodMinutes(value.messageDeletablePeriodMinutes)
                .build();
    }
}
