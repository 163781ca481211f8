/*
 * Read-only response with an organization id and a value that holds a set of extension strings
 * plus one boolean flag per service: drive, project, mail, calendar, wiki and messenger. There are
 * no setters or SerializedName annotations, so any mapping must go by the field names.
 */
package com.dorvitro.api.response;

import java.util.Set;

public class ResponseForbiddenExtensionFile {

    private String organizationId;

    private Value value;

    public String getOrganizationId() {
        return organizationId;
    }

    public Value getValue() {
        return value;
    }

    /**
     * Value and Services are non-static inner classes, so each instance is tied to an enclosing
     * ResponseForbiddenExtensionFile.
     */
    public class Value {
        private Set<String> extensions;

        private Services services;

        public Set<String> getExtensions() {
            return extensions;
        }

        public Services getServices() {
            return services;
        }
    }

    public class Services {
        /**
         * These primitive flags are false unless they are explicitly set.
         */
        private boolean drive;

        private boolean project;

        private boolean mail;

        private boolean calendar;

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
