/*
 * Read-only model of a per-organization extension setting: an organization id plus a Value that
 * holds an extension set and a Services record. Services carries six independent flags, one per
 * service area, that callers read alongside the extension set.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

import java.util.Set;

public class ResponseForbiddenFileExtension {
    private String organizationId;
    private Value value;

    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * This field is an object reference and stays null when the source has no value object, so
     * callers should check it before reading extensions or services.
     */
    public Value getValue() {
        return value;
    }

    public static class Value {
        private Set<String> extensions;
        private Services services;

        public Set<String> getExtensions() {
            return extensions;
        }

        public Services getServices() {
            return services;
        }
    }


    /**
     * Each flag is a primitive boolean, so a service missing from the source data reads as false.
     */
    public static class Services {
        private boolean project;
        private boolean mail;
        private boolean calendar;
        private boolean drive;
        private boolean wiki;
        private boolean messenger;

        public boolean isProject() {
            return project;
        }

        public boolean isMail() {
            return mail;
        }

        public boolean isCalendar() {
            return calendar;
        }

        public boolean isDrive() {
            return drive;
        }

        public boolean isWiki() {
            return wiki;
        }

        public boolean isMessenger() {
            return messenger;
        }
    }
}
