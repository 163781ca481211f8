/*
 * Realm model for one stored member. Its String id is the primary key, so copyToRealmOrUpdate
 * keeps at most one row per member. Every field is a nullable String. The public getters and
 * setters do not touch the fields directly; each one forwards to a matching realmGet$ or realmSet$
 * accessor, and new fields should follow the same pairing. MemberDatabaseImpl fills only part of
 * the fields and stores the member role as JSON text.
 */
package com.dorvitro.messenger.data.member;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RMember extends RealmObject {

    /**
     * Must match the name of the id field below, since Realm queries address fields by name.
     */
    public static final String FIELD_NAME_ID = "id";

    /**
     * Each id maps to one row. Writing a member whose id already exists overwrites that row
     * instead of adding a second one.
     */
    @PrimaryKey
    private String id;
    private String name;
    /**
     * MemberDatabaseImpl never sets nativeName, tenantId, employeeNumber, officeHours or vacation,
     * so the rows it writes leave them null.
     */
    private String nativeName;
    private String englishName;
    private String nickname;
    private String phone;
    private String tel;
    private String emailAddress;
    private String profileImage;
    /**
     * Holds the position's display name, not a position id.
     */
    private String position;
    private String tenantId;
    /**
     * JSON form of the member role, or an empty string when the member has none.
     */
    private String tenantMemberRole;
    private String employeeNumber;
    private String officeHours;
    private String vacation;

    /**
     * Reads through realmGet$id rather than the field, as every accessor pair in this class does.
     */
    public String getId() {
        return realmGet$id();
    }

    /**
     * The id should be set before the object is copied into Realm, because copyToRealmOrUpdate
     * uses it to find any existing row.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getNativeName() {
        return realmGet$nativeName();
    }

    public void setNativeName(String nativeName) {
        realmSet$nativeName(nativeName);
    }

    public String getEnglishName() {
        return realmGet$englishName();
    }

    public void setEnglishName(String englishName) {
        realmSet$englishName(englishName);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public String getTenantMemberRole() {
        return realmGet$tenantMemberRole();
    }

    public void setTenantMemberRole(String tenantMemberRole) {
        realmSet$tenantMemberRole(tenantMemberRole);
    }

    public String getTenantId() {
        return realmGet$tenantId();
    }

    public void setTenantId(String tenantId) {
        realmSet$tenantId(tenantId);
    }

    public String getEmployeeNumber() {
        return realmGet$employeeNumber();
    }

    public void setEmployeeNumber(String employeeNumber) {
        realmSet$employeeNumber(employeeNumber);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getTel() {
        return realmGet$tel();
    }

    public void setTel(String tel) {
        realmSet$tel(tel);
    }

    public String getPosition() {
        return realmGet$position();
    }

    public void setPosition(String position) {
        realmSet$position(position);
    }

    public String getEmailAddress() {
        return realmGet$emailAddress();
    }

    public void setEmailAddress(String emailAddress) {
        realmSet$emailAddress(emailAddress);
    }

    public String getProfileImage() {
        return realmGet$profileImage();
    }

    public void setProfileImage(String profileImage) {
        realmSet$profileImage(profileImage);
    }

    public String getOfficeHours() {
        return realmGet$officeHours();
    }

    public void setOfficeHours(String officeHours) {
        realmSet$officeHours(officeHours);
    }

    public String getVacation() {
        return realmGet$vacation();
    }

    public void setVacation(String vacation) {
        realmSet$vacation(vacation);
    }

    /**
     * Plain field reads. The public getters above are the only callers in the shown code.
     */
    public String realmGet$emailAddress() {
        return emailAddress;
    }

    public String realmGet$employeeNumber() {
        return employeeNumber;
    }

    public String realmGet$englishName() {
        return englishName;
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$nativeName() {
        return nativeName;
    }

    public String realmGet$nickname() {
        return nickname;
    }

    public String realmGet$officeHours() {
        return officeHours;
    }

    public String realmGet$phone() {
        return phone;
    }

    public String realmGet$position() {
        return position;
    }

    public String realmGet$profileImage() {
        return profileImage;
    }

    public String realmGet$tel() {
        return tel;
    }

    public String realmGet$tenantId() {
        return tenantId;
    }

    public String realmGet$tenantMemberRole() {
        return tenantMemberRole;
    }

    public String realmGet$vacation() {
        return vacation;
    }

    /**
     * Plain field writes, reached through the public setters above.
     */
    public void realmSet$emailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void realmSet$employeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void realmSet$englishName(String englishName) {
        this.englishName = englishName;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$nativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    public void realmSet$officeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    public void realmSet$position(String position) {
        this.position = position;
    }

    public void realmSet$profileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void realmSet$tel(String tel) {
        this.tel = tel;
    }

    public void realmSet$tenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void realmSet$tenantMemberRole(String tenantMemberRole) {
        this.tenantMemberRole = tenantMemberRole;
    }

    public void realmSet$vacation(String vacation) {
        this.vacation = vacation;
    }
}
