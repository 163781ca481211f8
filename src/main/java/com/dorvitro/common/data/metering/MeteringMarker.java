package com.dorvitro.common.data.metering;

/**
 * Metering 관련 Marker Interface
 */
public interface MeteringMarker {}
