package com.dorvitro.entity;

/**
 * 계정 접근 정책 위반되는 타입
 */
public enum ACL {

    //멤버의 속한 도메인이 아닐때
    ACL_MEMBER,
    //허용된 IP가 아닐때
    ACL_IP,
    //서비스 계정 생성/사용 정책에 위배가 되어있을때
    ACL_SERVICE_DISABLED
}
