package com.dorvitro.common;

/**
 * App의 정체성을 담당
 */
public class AppIdentity {
    /**
     * applicationId
     */
    public static String APPLICATION_ID;

}
