/*
 * Records the tenant and login type of an earlier login, parsing the type id from text in the
 * constructor.
 */
package com.dorvitro.entity;

public class LoginFootPrint {
    private String tenantCode;
    private String tenantDomain;
    private String tenantName;
    private int loginTypeId;

    public String getTenantCode() {
        return tenantCode;
    }

    public String getTenantDomain() {
        return tenantDomain;
    }

    public String getTenantName() {
        return tenantName;
    }

    public int getLoginTypeId() {
        return loginTypeId;
    }

    public LoginFootPrint(String tenantCode, String tenantDomain, String tenantName, String loginTypeId) {
        this.tenantCode = tenantCode;
        this.tenantDomain = tenantDomain;
        this.tenantName = tenantName;

        // Integer.valueOf also throws NumberFormatException for null, so a missing id takes the
        // fallback too; for example, "x" with an empty tenantCode gives SERVER's 101.
        try {
            this.loginTypeId = Integer.valueOf(loginTypeId);
        } catch (NumberFormatException e) {
            //NOTE : type 값이 없거나 잘못되면 tenantCode 유무로 로그인 타입을 정한다
            this.loginTypeId = (tenantCode == null || tenantCode.isEmpty()) ?  LoginType.SERVER.typeId : LoginType.CLOUD.typeId;
        }
    }

    /**
     * An id that parses but matches no type, such as "7", is stored as 7 and maps to CLOUD here.
     */
    public LoginType getLoginType() {
        return LoginType.fromId(loginTypeId);
    }
}
