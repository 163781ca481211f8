/*
 * Department data parsed by Gson without @SerializedName, so the JSON keys must match the field
 * names exactly. There are no setters, so only Gson's reflective field writes fill the values, and
 * absent keys leave 0 or false. The string constant names a department map key that is kept
 * alongside these types.
 */
package com.dorvitro.messenger.data.api.response;

public class ResponseDepartment {

    public static final String REFERENCE_DEPARTMENT_MAP_KEY = "departmentMap";

    private long departmentId;

    private boolean primaryFlag;

    private int displayOrder;

    private long parentDepartmentId;

    public long getDepartmentId() {
        return departmentId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public long getParentDepartmentId() {
        return parentDepartmentId;
    }

    /**
     * The same field-name mapping applies here. hasDepartments() reads the hasDepartments field,
     * so renaming that field would stop its JSON key from being parsed.
     */
    public static class ReferenceDepartment {
        private long id;
        private boolean displayFlag;
        private int memberCount;
        private String name;
        private boolean hasDepartments;

        public long getId() {
            return id;
        }

        public boolean isDisplayFlag() {
            return displayFlag;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public String getName() {
            return name;
        }

        public boolean hasDepartments() {
            return hasDepartments;
        }
    }

    public boolean isPrimaryFlag() {
        return primaryFlag;
    }
}
