package com.dorvitro.common.data.model;

import com.dorvitro.common.domain.entities.DorvitroService;

import java.util.Set;

/**
 * Both sets are stored as passed and returned without copying, so later changes by the caller show
 * through the getters.
 */
public class ForbiddenFileExtension {

    private final Set<DorvitroService> targetServices;
    private final Set<String> extensions;

    /**
     * 금지 확장자 적용 대상 서비스 및 금지 확장자
     *
     * @param targetServices 확장자 적용 대상 서비스
     * @param extensions 금지 확장자
     */
    public ForbiddenFileExtension(Set<DorvitroService> targetServices, Set<String> extensions) {
        this.targetServices = targetServices;
        this.extensions = extensions;
    }

    /**
     * 금지 확장자가 적용되는 대상 서비스 목록
     */
    public Set<DorvitroService> getTargetServices() {
        return targetServices;
    }

    /**
     * 금지 확장자 목록
     */
    public Set<String> getExtensions() {
        return extensions;
    }
}
