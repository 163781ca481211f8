/*
 * Models a subscription as a list of service names, a plan and a code. Gson maps the lowercase
 * JSON strings onto the constants of both enums through SerializedName.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSubscription {
    private List<ServiceName> services;

    private ResponsePlan plan;
    private ResponseCode code;

    public ResponsePlan getPlan() {
        return plan;
    }

    public ResponseCode getCode() {
        return code;
    }
    public List<ServiceName> getServices() {
        return services;
    }

    public static class ServiceName {
        private String name;
        public String getName() {
            return name;
        }
    }

    /**
     * Under Gson's enum handling, a plan string that matches none of these names yields a null
     * plan, not an exception.
     */
    public enum ResponsePlan {
        @SerializedName("freeTrial")
        FREE_TRIAL,
        @SerializedName("lite")
        LITE,
        @SerializedName("basic")
        BASIC,
        @SerializedName("business")
        BUSINESS
    }

    public enum ResponseCode {
        @SerializedName("project")
        PROJECT,
        @SerializedName("mail")
        MAIL,
        @SerializedName("projectMail")
        PROJECT_MAIL,
        /**
         * The JSON name messenger deserializes to the constant LITE, so code that compares against
         * LITE is matching that string.
         */
        @SerializedName("messenger")
        LITE,
        @SerializedName("freeTrial")
        FREE_TRIAL,
        @SerializedName("workflow")
        WORKFLOW,
        @SerializedName("mailWorkflow")
        MAIL_WORKFLOW,
        @SerializedName("workflowProject")
        WORKFLOW_PROJECT,
        @SerializedName("mailWorkflowProject")
        MAIL_WORKFLOW_PROJECT,
    }
}
