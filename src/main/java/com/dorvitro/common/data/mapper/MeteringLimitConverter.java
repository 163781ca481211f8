/*
 * Turns metering responses into sets of MeteringLimit flags, where each of a scope's "almost over"
 * and "over" flags maps to one enum value. The public entry points check for a null response and
 * then use one private helper per scope: public (tenant), personal (member) and project. toLimits
 * merges all three scopes of a project metering response into one set. Each helper reads its scope
 * on its own, so no state is shared between calls.
 */
package com.dorvitro.common.data.mapper;

import com.dorvitro.common.data.model.response.metering.ResponseMetering;
import com.dorvitro.common.data.model.response.metering.ResponseProjectMetering;
import com.dorvitro.common.domain.entities.MeteringLimit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MeteringLimitConverter {

    /**
     * Maps a single response to PERSONAL_* flags only. A null input returns the immutable
     * Collections.emptySet(), so callers must not add to that result.
     */
    public static Set<MeteringLimit> toPersonalLimits(ResponseMetering metering) {
        if(metering == null) {
            return Collections.emptySet();
        }

        return getPersonalLimits(metering);
    }

    /**
     * Same as toPersonalLimits, but it tags the flags with PUBLIC_* values.
     */
    public static Set<MeteringLimit> toPublicLimits(ResponseMetering metering) {
        if(metering == null) {
            return Collections.emptySet();
        }

        return getPublicLimits(metering);
    }

    /**
     * Merges the tenant, member and project parts into one mutable HashSet, and any part may be
     * null. For example, tenant almostOver=true, member null, and project almostOver=true with
     * over=true gives {PUBLIC_ALMOST_OVER, PROJECT_ALMOST_OVER, PROJECT_OVER}.
     */
    public static Set<MeteringLimit> toLimits(ResponseProjectMetering metering) {
        if(metering == null) {
            return Collections.emptySet();
        }

        Set<MeteringLimit> result = new HashSet<>();

        Set<MeteringLimit> tenantMeteringLimits = getPublicLimits(metering.getTenant());
        if(!tenantMeteringLimits.isEmpty()){
            result.addAll(tenantMeteringLimits);
        }

        Set<MeteringLimit> memberMeteringLimits = getPersonalLimits(metering.getMember());
        if(!memberMeteringLimits.isEmpty()){
            result.addAll(memberMeteringLimits);
        }

        Set<MeteringLimit> projectMeteringLimits = getProjectLimits(metering.getProject());
        if(!projectMeteringLimits.isEmpty()){
            result.addAll(projectMeteringLimits);
        }

        return result;
    }

    /**
     * Both flags are tested on their own, so a response with both true yields two values, not just
     * the stronger one.
     */
    private static Set<MeteringLimit> getPublicLimits(ResponseMetering metering) {
        if(metering == null) {
            return Collections.emptySet();
        }

        Set<MeteringLimit> result = new HashSet<>();

        if(metering.isAlmostOver()) {
            result.add(MeteringLimit.PUBLIC_ALMOST_OVER);
        }
        if(metering.isOver()) {
            result.add(MeteringLimit.PUBLIC_OVER);
        }

        return result;
    }

    private static Set<MeteringLimit> getPersonalLimits(ResponseMetering metering) {
        if(metering == null) {
            return Collections.emptySet();
        }

        Set<MeteringLimit> result = new HashSet<>();

        if(metering.isAlmostOver()) {
            result.add(MeteringLimit.PERSONAL_ALMOST_OVER);
        }
        if(metering.isOver()) {
            result.add(MeteringLimit.PERSONAL_OVER);
        }

        return result;
    }

    /**
     * Project-scope counterpart of the two helpers above, with the same null handling and the same
     * independent checks of both flags.
     */
    private static Set<MeteringLimit> getProjectLimits(ResponseMetering metering) {
        if(metering == null) {
            return Collections.emptySet();
        }

        Set<MeteringLimit> result = new HashSet<>();

        if(metering.isAlmostOver()) {
            result.add(MeteringLimit.PROJECT_ALMOST_OVER);
        }
        if(metering.isOver()) {
            result.add(MeteringLimit.PROJECT_OVER);
        }

        return result;
    }
}
