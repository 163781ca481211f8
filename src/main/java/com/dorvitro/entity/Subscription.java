/*
 * Immutable pairing of a PricingCode bundle with a PricingPlan tier; neither argument is checked
 * for null.
 */
package com.dorvitro.entity;

public class Subscription {
    private final PricingCode pricingCode;
    private final PricingPlan pricingPlan;

    public Subscription(PricingCode pricingCode, PricingPlan pricingPlan) {
        this.pricingCode = pricingCode;
        this.pricingPlan = pricingPlan;
    }

    public PricingCode getPricingCode() {
        return pricingCode;
    }

    public PricingPlan getPricingPlan() {
        return pricingPlan;
    }
}
