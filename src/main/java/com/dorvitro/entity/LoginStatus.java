package com.dorvitro.entity;

/**
 * LoginInfo.isLogged treats only LOGIN as logged in.
 */
public enum LoginStatus {
    //사용자가 로그인 한 상태
    LOGIN,
    //사용자가 로그아웃된 상태
    LOGOUT
}
