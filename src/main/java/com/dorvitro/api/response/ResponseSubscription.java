/*
 * Turns the plan, code and service-name strings of a subscription response into enums through
 * three static lookup tables, and builds a per-service map in which every recognised service
 * shares the same plan and code. Names missing from a table are dropped or yield null rather than
 * failing, except in the two fetch methods, which throw.
 */
package com.dorvitro.api.response;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Subscription;
import com.dorvitro.error.DorvitroException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseSubscription {

    private static final Map<String, DorvitroService> SERVICE_MAP = new HashMap<>();
    private static final Map<String, PricingPlan> PLAN_MAP = new HashMap<>();
    private static final Map<String, PricingCode> CODE_MAP = new HashMap<>();

    @SerializedName("plan")
    private String plan;

    @SerializedName("code")
    private String code;

    @SerializedName("services")
    private List<Service> services;

    public static class Service {
        @SerializedName("name")
        String name;
    }

    /**
     * Returns an empty map when the plan is null or unknown, but an unknown code still yields
     * entries with a null PricingCode. Example: plan basic, code mail, services mail, chat and
     * mail gives one MAIL entry holding Subscription(PricingCode.MAIL, PricingPlan.BASIC), since
     * chat is dropped and the repeated key overwrites.
     */
    public Map<DorvitroService, Subscription> getSubscriptionMap() {
        Map<DorvitroService, Subscription> convertedSubscriptionMap = new HashMap<>();
        // Runs before the plan check, so a null services list throws NullPointerException even
        // when the plan is unknown.
        List<DorvitroService> dorvitroServiceList = getDorvitroServices();
        PricingPlan pricingPlan = PLAN_MAP.get(plan);
        PricingCode pricingCode = CODE_MAP.get(code);

        if (pricingPlan == null) return convertedSubscriptionMap;

        for (DorvitroService service : dorvitroServiceList) {
            convertedSubscriptionMap.put(service, new Subscription(pricingCode, pricingPlan));
        }

        return convertedSubscriptionMap;
    }



    public PricingPlan fetchPricingPlan() {
        // Null, empty and unrecognised plans all raise the same exception with code -1.
        if (plan == null || plan.isEmpty() || !PLAN_MAP.containsKey(plan)) {
            throw new DorvitroException("/v2/mapi/subscription", "plan is empty!", -1);
        }

        return PLAN_MAP.get(plan);
    }

    public PricingCode fetchPricingCode() {
        if (code == null || code.isEmpty() || !CODE_MAP.containsKey(code)) {
            throw new DorvitroException("/v2/mapi/subscription", "code is empty!", -1);
        }

        return CODE_MAP.get(code);
    }

    /**
     * Keeps the services order and skips names with no entry in SERVICE_MAP.
     */
    private List<DorvitroService> getDorvitroServices() {
        List<DorvitroService> list = new ArrayList<>();
        for (Service service : services) {
            if (SERVICE_MAP.get(service.name) != null) {
                list.add(SERVICE_MAP.get(service.name));
            }
        }
        return list;
    }

    static {
        // Runs after the map fields above are initialised, since static initialisers execute in
        // textual order.
        SERVICE_MAP.put("project", DorvitroService.PROJECT);
        SERVICE_MAP.put("calendar", DorvitroService.CALENDAR);
        SERVICE_MAP.put("mail", DorvitroService.MAIL);
        SERVICE_MAP.put("messenger", DorvitroService.MESSENGER);
        SERVICE_MAP.put("wiki", DorvitroService.WIKI);
        SERVICE_MAP.put("drive", DorvitroService.DRIVE);

        PLAN_MAP.put("basic", PricingPlan.BASIC);
        PLAN_MAP.put("business", PricingPlan.BUSINESS);
        PLAN_MAP.put("freeTrial", PricingPlan.FREE_TRIAL);
        PLAN_MAP.put("lite", PricingPlan.LITE);

        CODE_MAP.put("project", PricingCode.PROJECT);
        CODE_MAP.put("mail", PricingCode.MAIL);
        CODE_MAP.put("projectMail", PricingCode.PROJECT_MAIL);
        // Code keys are looked up independently of SERVICE_MAP, so messenger here maps to
        // PricingCode.LITE, not to a messenger code.
        CODE_MAP.put("messenger", PricingCode.LITE);
        CODE_MAP.put("freeTrial", PricingCode.FREE_TRIAL);
        CODE_MAP.put("workflow", PricingCode.WORKFLOW);
        CODE_MAP.put("mailWorkflow", PricingCode.MAIL_WORKFLOW);
        CODE_MAP.put("workflowProject", PricingCode.WORKFLOW_PROJECT);
        CODE_MAP.put("mailWorkflowProject", PricingCode.MAIL_WORKFLOW_PROJECT);
    }
}
