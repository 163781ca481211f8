/*
 * Maps a pricing plan to its maximum number of invitations: 30 for LITE and 100 for any other
 * plan. A null plan also gets 100, because LITE.equals(null) is false.
 */
package com.dorvitro.messenger.entity;

import com.dorvitro.entity.PricingPlan;

public class InvitationLimit {
    private static final int LITE_PLAN_LIMIT = 30;
    public static final int DEFAULT = 100;

    InvitationLimit() {
    }

    public static int getLimit(PricingPlan plan) {
        return (PricingPlan.LITE.equals(plan)) ? LITE_PLAN_LIMIT : DEFAULT;
    }
}
