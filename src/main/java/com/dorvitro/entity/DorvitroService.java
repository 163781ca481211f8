package com.dorvitro.entity;

/**
 * The services that a ForbiddenFileExtension rule can target.
 */
public enum DorvitroService {
    //메신저
    MESSENGER,
    //프로젝트
    PROJECT,
    //메일
    MAIL,
    //캘린더
    CALENDAR,
    //업무 및 드라이브
    DRIVE,
    //위키
    WIKI
}
