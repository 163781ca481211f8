/*
 * Subscription tiers, from free trial up to business.
 */
package com.dorvitro.entity;

public enum  PricingPlan {
    FREE_TRIAL,
    LITE,
    BASIC,
    BUSINESS
}
