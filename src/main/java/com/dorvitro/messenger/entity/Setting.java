/*
 * Groups three Lombok value holders under one marker interface: a voice-call switch, a language
 * string and notification preferences. Each gets generated accessors, equals, hashCode and a
 * builder, and they share no state.
 */
package com.dorvitro.messenger.entity;

import lombok.Builder;
import lombok.Data;

public interface Setting {

    @Data
    @Builder
    class VoipSetting implements Setting {
        private boolean use;
    }

    @Data
    @Builder
    class LanguageSetting implements Setting {
        private String lang;
    }

    @Data
    @Builder
    class NotificationSetting implements Setting {
        private String notification;
        /**
         * Unlike the other two fields, this one is typed as a NotificationType rather than a plain
         * string.
         */
        private NotificationType push;
        private String newMsgSound;

        // Nullable Field
        public String getNotification() {
            return notification;
        }

        // Nullable Field
        public String getNewMsgSound() {
            return newMsgSound;
        }
    }
}
