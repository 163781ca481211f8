package com.dorvitro.entity;

/**
 * Holds fixed edit permissions for profile items. No setters, so a change needs a new instance.
 */
public class ProfileSetting {
    private final boolean canEditProfileMember; // 본인이름, 닉네임, 연락처, 프로필사항 수정 가능 여부
    private final boolean canEditProfileImage; // 프로필사진 수정 가능 여부
    private final boolean canEditVacation; // 부재 설정 항목 수정 가능 여부
    private final boolean canEditOfficeHours; // 업무시간 설정 항목 수정 가능 여부

    /**
     * All four booleans share one type, so swapped arguments still compile. Order is member
     * details, image, vacation, office hours.
     */
    public ProfileSetting(boolean canEditProfileMember, boolean canEditProfileImage, boolean canEditVacation, boolean canEditOfficeHours) {
        this.canEditProfileMember = canEditProfileMember;
        this.canEditProfileImage = canEditProfileImage;
        this.canEditVacation = canEditVacation;
        this.canEditOfficeHours = canEditOfficeHours;
    }

    public boolean isCanEditProfileMember() {
        return canEditProfileMember;
    }

    public boolean isCanEditProfileImage() {
        return canEditProfileImage;
    }

    public boolean isCanEditVacation() {
        return canEditVacation;
    }

    public boolean isCanEditOfficeHours() {
        return canEditOfficeHours;
    }
}
