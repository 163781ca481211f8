/*
 * Lists the services that subscription and usage-limit lookups are keyed by.
 */
package com.dorvitro.common.domain.entities;

/**
 * 도레이 서비스
 *
 */
public enum DorvitroService {
    PROJECT, MAIL, CALENDAR, DRIVE, WIKI, MESSENGER
}
