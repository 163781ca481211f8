package com.dorvitro.common;

/**
 * App의 정체성을 담당
 */
public class AppIdentity {
    /**
     * applicationId (the app's package name)
     */
    public static String APPLICATION_ID = "com.dorvitro.messenger";

}
