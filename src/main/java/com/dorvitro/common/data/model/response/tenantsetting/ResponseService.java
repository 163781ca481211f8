/*
 * Describes one named service with a primitive use flag, four nullable Boolean access-control
 * fields and an optional ResponseOption.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

public class ResponseService {
    private String name;
    private boolean use;
    /**
     * These four fields are boxed Boolean, unlike use, so an absent value stays null rather than
     * false; callers must check for null before unboxing.
     */
    private Boolean ipAcl;
    private Boolean memberAcl;
    private Boolean showServiceDespiteIpAcl;
    private Boolean showServiceDespiteMemberAcl;
    private ResponseOption option;

    public String getName() {
        return name;
    }

    public boolean isUse() {
        return use;
    }

    public Boolean getIpAcl() {
        return ipAcl;
    }

    public Boolean getMemberAcl() {
        return memberAcl;
    }

    public Boolean getShowServiceDespiteIpAcl() {
        return showServiceDespiteIpAcl;
    }

    public Boolean getShowServiceDespiteMemberAcl() {
        return showServiceDespiteMemberAcl;
    }

    public ResponseOption getOption() {
        return option;
    }
}
