/*
 * Holds, for four profile fields, whether each one may be edited. Each field is wrapped in
 * FieldEditable, whose editable flag defaults to false.
 */
package com.dorvitro.messenger.data;

import lombok.Data;

@Data
public class ProfileSettings {

    private Value value;

    @Data
    public static class Value {
        private FieldEditable commonVacation;
        private FieldEditable officeHour;
        private FieldEditable profileImage;
        private FieldEditable profileMember;

        @Data
        public static class FieldEditable {
            private boolean editable;
        }
    }

}
