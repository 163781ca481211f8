/*
 * Product bundles a subscription covers, single products or combinations.
 */
package com.dorvitro.entity;

public enum  PricingCode {
    PROJECT,
    MAIL,
    PROJECT_MAIL,
    LITE,
    FREE_TRIAL,
    WORKFLOW,
    MAIL_WORKFLOW,
    WORKFLOW_PROJECT,
    MAIL_WORKFLOW_PROJECT
}
