/*
 * Pairs a set of services with the file extensions forbidden in them; Lombok supplies getters and
 * an all-args constructor, with no setters.
 */
package com.dorvitro.entity;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ForbiddenFileExtension {
    //서비스
    private Set<DorvitroService> targetServices;
    //첨부파일 확장자 (소문자)
    private Set<String> extensions;
}
