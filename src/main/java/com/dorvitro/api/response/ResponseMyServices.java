/*
 * Describes one service entry from a services response, deserialized by Gson, and derives from it
 * which service it belongs to, whether it is a base or file-transfer feature, and which access
 * restriction applies. The Item enum maps each wire string to a constant, and findServiceByName
 * folds the three variants of a service into one DorvitroService. getACL first asks
 * isDisableService whether the entry is off entirely and only then checks the member and IP flags,
 * so the disabled result takes precedence over both.
 */
package com.dorvitro.api.response;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.google.gson.annotations.SerializedName;

public class ResponseMyServices {
    /**
     * An unrecognised wire string leaves this null under Gson's enum handling; the instance checks
     * below switch on it directly, so they throw NullPointerException when it is null.
     */
    @SerializedName("name")
    private Item name;

    /**
     * All flags are boxed so an absent key stays null; the checks use Boolean.FALSE.equals, so
     * null counts as not false, e.g. a missing use is treated as in use.
     */
    @SerializedName("use")
    private Boolean use;

    @SerializedName("memberAcl")
    private Boolean memberAcl;

    @SerializedName("ipAcl")
    private Boolean ipAcl;

    /**
     * Decides whether an IP denial disables the entry outright or leaves it shown with ACL_IP.
     */
    @SerializedName("showServiceDespiteIpAcl")
    private Boolean isShowIpAcl;

    /**
     * Decides whether a member denial disables the entry outright or leaves it shown with
     * ACL_MEMBER.
     */
    @SerializedName("showServiceDespiteMemberAcl")
    private Boolean isShowMemberAcl;

    public Item getName() {
        return name;
    }

    public Boolean getUse() {
        return use;
    }

    public Boolean getMemberAcl() {
        return memberAcl;
    }

    public Boolean getIpAcl() {
        return ipAcl;
    }

    public Boolean getIsShowIpAcl() {
        return isShowIpAcl;
    }

    public Boolean getIsShowMemberAcl() {
        return isShowMemberAcl;
    }

    public enum Item{
        @SerializedName("messenger-mobile")
        MESSENGER,

        @SerializedName("messenger-mobile-file-download")
        MESSENGER_FILE_DOWNLOAD,

        @SerializedName("messenger-mobile-file-upload")
        MESSENGER_FILE_UPLOAD,

        @SerializedName("project-mobile")
        PROJECT,

        @SerializedName("project-mobile-file-download")
        PROJECT_FILE_DOWNLOAD,

        @SerializedName("project-mobile-file-upload")
        PROJECT_FILE_UPLOAD,

        @SerializedName("mail-mobile")
        MAIL,

        @SerializedName("mail-mobile-file-download")
        MAIL_FILE_DOWNLOAD,

        @SerializedName("mail-mobile-file-upload")
        MAIL_FILE_UPLOAD,

        @SerializedName("calendar-mobile")
        CALENDAR,

        @SerializedName("calendar-mobile-file-download")
        CALENDAR_FILE_DOWNLOAD,

        @SerializedName("calendar-mobile-file-upload")
        CALENDAR_FILE_UPLOAD,

        @SerializedName("wiki-mobile")
        WIKI,

        @SerializedName("wiki-mobile-file-download")
        WIKI_FILE_DOWNLOAD,

        @SerializedName("wiki-mobile-file-upload")
        WIKI_FILE_UPLOAD,

        @SerializedName("drive-mobile")
        DRIVE,

        @SerializedName("drive-mobile-file-download")
        DRIVE_FILE_DOWNLOAD,

        @SerializedName("drive-mobile-file-upload")
        DRIVE_FILE_UPLOAD
    }

    /**
     * Base and file entries all map to the same service, e.g. MAIL_FILE_UPLOAD gives
     * DorvitroService.MAIL. A null name gives null.
     */
    public static DorvitroService findServiceByName(Item name){
        if(name == null) return null;
        switch (name){
            case MESSENGER:
            case MESSENGER_FILE_DOWNLOAD:
            case MESSENGER_FILE_UPLOAD:
                return DorvitroService.MESSENGER;
            case PROJECT:
            case PROJECT_FILE_DOWNLOAD:
            case PROJECT_FILE_UPLOAD:
                return DorvitroService.PROJECT;
            case MAIL:
            case MAIL_FILE_DOWNLOAD:
            case MAIL_FILE_UPLOAD:
                return DorvitroService.MAIL;
            case CALENDAR:
            case CALENDAR_FILE_DOWNLOAD:
            case CALENDAR_FILE_UPLOAD:
                return DorvitroService.CALENDAR;
            case WIKI:
            case WIKI_FILE_DOWNLOAD:
            case WIKI_FILE_UPLOAD:
                return DorvitroService.WIKI;
            case DRIVE:
            case DRIVE_FILE_DOWNLOAD:
            case DRIVE_FILE_UPLOAD:
                return DorvitroService.DRIVE;
            // Every constant is covered above; the default gives the switch a return on all paths
            // so the method compiles.
            default:
                return null;
        }
    }

    /**
     * True only for the six base entries, false for any download or upload variant.
     */
    public boolean isDorvitroService(){
        switch (name){
            case MESSENGER:
            case PROJECT:
            case MAIL:
            case CALENDAR:
            case WIKI:
            case DRIVE:
                return true;
            default:
                return false;
        }
    }

    public boolean isDownloadFeature(){
        switch (name){
            case MESSENGER_FILE_DOWNLOAD:
            case PROJECT_FILE_DOWNLOAD:
            case MAIL_FILE_DOWNLOAD:
            case CALENDAR_FILE_DOWNLOAD:
            case WIKI_FILE_DOWNLOAD:
            case DRIVE_FILE_DOWNLOAD:
                return true;
            default:
                return false;
        }
    }

    public boolean isUploadFeature(){
        switch (name){
            case MESSENGER_FILE_UPLOAD:
            case PROJECT_FILE_UPLOAD:
            case MAIL_FILE_UPLOAD:
            case CALENDAR_FILE_UPLOAD:
            case WIKI_FILE_UPLOAD:
            case DRIVE_FILE_UPLOAD:
                return true;
            default:
                return false;
        }
    }

    /**
     * A non-null memberAcl decides alone: false gives ACL_MEMBER, true gives null even when ipAcl
     * is false; ipAcl is consulted only when memberAcl is absent. Example: use true, memberAcl
     * false, showServiceDespiteMemberAcl true gives ACL_MEMBER, while with that show flag false it
     * gives ACL_SERVICE_DISABLED instead.
     */
    public ACL getACL(){
        if(isDisableService())
            return ACL.ACL_SERVICE_DISABLED;
        if(memberAcl != null){
            if(Boolean.FALSE.equals(memberAcl))
                return ACL.ACL_MEMBER;
            else
                return null;
        }else{
            if(Boolean.FALSE.equals(ipAcl))
                return ACL.ACL_IP;
        }
        return null;
    }

    // Disabled when not in use, or when an ACL denies access and the service is not to be shown anyway
    private boolean isDisableService(){
        if(Boolean.FALSE.equals(use))
            return true;
        // An IP denial disables only when no member grant overrides it, so memberAcl true skips
        // this rule, e.g. ipAcl false, isShowIpAcl false, memberAcl true is not disabled here.
        if(Boolean.FALSE.equals(ipAcl) && Boolean.FALSE.equals(isShowIpAcl)
                && (memberAcl == null || memberAcl.equals(false)))
            return true;
        if(Boolean.FALSE.equals(memberAcl) && Boolean.FALSE.equals(isShowMemberAcl))
            return true;

        return false;
    }
}
