/*
 * Maps tenant-setting responses into domain objects: lists of service responses become blocked
 * file-download entries, and a subscription response becomes a Subscription.
 * toBlockedDownloadServices keeps only the entries named in mobileDownloadServiceNames. It maps
 * each name to a DorvitroService, then works out a blocking reason from the use flag, the ACL
 * flags, the show-despite flags and the download option, in a fixed order. Services that resolve
 * to no reason are left out. toSubscription checks for nulls first, then converts code, plan and
 * service names through private lookup helpers, and treats any unmapped code or plan as an error.
 */
package com.dorvitro.common.data.mapper;

import android.util.Pair;

import com.dorvitro.common.data.model.response.JsonResult;
import com.dorvitro.common.data.model.response.JsonResults;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseService;
import com.dorvitro.common.data.model.response.tenantsetting.ResponseSubscription;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.ServiceDownloadBlockedReason;
import com.dorvitro.common.domain.entities.Subscription;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ServiceMapper {

    private static final Set<String> mobileServiceNames;
    private static final Set<String> mobileDownloadServiceNames;
    private static final Set<String> mobileUploadServiceNames;

    static {
        mobileServiceNames = new HashSet<>();
        mobileDownloadServiceNames = new HashSet<>();
        mobileUploadServiceNames = new HashSet<>();

        mobileServiceNames.add("project-mobile");
        mobileServiceNames.add("mail-mobile");
        mobileServiceNames.add("calendar-mobile");
        mobileServiceNames.add("wiki-mobile");
        mobileServiceNames.add("drive-mobile");
        mobileServiceNames.add("messenger-mobile");

        mobileDownloadServiceNames.add("project-mobile-file-download");
        mobileDownloadServiceNames.add("mail-mobile-file-download");
        mobileDownloadServiceNames.add("calendar-mobile-file-download");
        mobileDownloadServiceNames.add("wiki-mobile-file-download");
        mobileDownloadServiceNames.add("drive-mobile-file-download");
        mobileDownloadServiceNames.add("messenger-mobile-file-download");

        mobileUploadServiceNames.add("project-mobile-file-upload");
        mobileUploadServiceNames.add("mail-mobile-file-upload");
        mobileUploadServiceNames.add("calendar-mobile-file-upload");
        mobileUploadServiceNames.add("wiki-mobile-file-upload");
        mobileUploadServiceNames.add("drive-mobile-file-upload");
        mobileUploadServiceNames.add("messenger-mobile-file-upload");
    }


    /**
     * Throws NullPointerException if the wrapper or its contents list is null. Names outside the
     * download set are skipped before any mapping is done, and an entry is added only when a
     * blocking reason was found. A result set with no entries therefore means none of the mobile
     * download services is blocked.
     */
    public static Set<Pair<DorvitroService, ServiceDownloadBlockedReason>> toBlockedDownloadServices(JsonResults<ResponseService> results) {
        Objects.requireNonNull(results, "toBlockedDownloadService results is null");
        List<ResponseService> responseServices = results.getContents();
        Objects.requireNonNull(responseServices, "toBlockedDownloadService responseServices is null");

        Set<Pair<DorvitroService, ServiceDownloadBlockedReason>> result = new HashSet<>();
        for (ResponseService responseService : responseServices) {
            String serviceName = responseService.getName();
            if (mobileDownloadServiceNames.contains(serviceName)) {
                // Null here means either an unknown name or a service that is not blocked. In both
                // cases the entry is dropped.
                Pair<DorvitroService, ServiceDownloadBlockedReason> pair = toBlockedDownloadService(responseService);
                if (pair == null) {
                    continue;
                }
                result.add(pair);
            }
        }
        return result;
    }

    /**
     * Code, plan and services must all be non-null, or it throws NullPointerException. A code or
     * plan the lookups do not recognise also throws, while unknown service names are dropped
     * quietly. A plan value not in the four mapped ones fails the whole conversion.
     */
    public static Subscription toSubscription(JsonResult<ResponseSubscription> results) {
        Objects.requireNonNull(results, "toSubscription results is null");
        ResponseSubscription responseSubscription = results.getContent();
        Objects.requireNonNull(responseSubscription, "toSubscription responseSubscription is null");

        ResponseSubscription.ResponseCode responseCode = responseSubscription.getCode();
        ResponseSubscription.ResponsePlan responsePlan = responseSubscription.getPlan();
        List<ResponseSubscription.ServiceName> responseServiceNames = responseSubscription.getServices();
        if (responseCode == null || responsePlan == null || responseServiceNames == null) {
            throw new NullPointerException("toSubscription content is null");
        }

        Subscription.Code code = toCode(responseCode);
        Subscription.Plan plan = toPlan(responsePlan);
        Set<DorvitroService> dorvitroServices = toDorvitroServices(responseServiceNames);
        if (code == null || plan == null) {
            throw new NullPointerException("toSubscription code, plan is null");
        }

        return new Subscription(plan, code, dorvitroServices);
    }

    /**
     * Names outside the six known service names are ignored, and duplicates collapse in the set.
     * For example, ["mail", "mail", "chat"] gives {MAIL}.
     */
    private static Set<DorvitroService> toDorvitroServices(List<ResponseSubscription.ServiceName> responseServiceNames) {
        if (responseServiceNames == null) {
            return Collections.emptySet();
        }

        Set<DorvitroService> result = new HashSet<>();
        for (ResponseSubscription.ServiceName responseServiceName : responseServiceNames) {
            String name = responseServiceName.getName();
            if ("project".equals(name)) {
                result.add(DorvitroService.PROJECT);
            } else if ("mail".equals(name)) {
                result.add(DorvitroService.MAIL);
            } else if ("calendar".equals(name)) {
                result.add(DorvitroService.CALENDAR);
            } else if ("wiki".equals(name)) {
                result.add(DorvitroService.WIKI);
            } else if ("drive".equals(name)) {
                result.add(DorvitroService.DRIVE);
            } else if ("messenger".equals(name)) {
                result.add(DorvitroService.MESSENGER);
            }
        }
        return result;
    }

    /**
     * A one-to-one lookup. It returns null for null input or any value not listed, and the caller
     * turns that null into an exception.
     */
    private static Subscription.Plan toPlan(ResponseSubscription.ResponsePlan responsePlan) {
        if (responsePlan == null) {
            return null;
        }

        if (ResponseSubscription.ResponsePlan.BASIC.equals(responsePlan)) {
            return Subscription.Plan.BASIC;
        }
        if (ResponseSubscription.ResponsePlan.FREE_TRIAL.equals(responsePlan)) {
            return Subscription.Plan.FREE_TRIAL;
        }
        if (ResponseSubscription.ResponsePlan.BUSINESS.equals(responsePlan)) {
            return Subscription.Plan.BUSINESS;
        }
        if (ResponseSubscription.ResponsePlan.LITE.equals(responsePlan)) {
            return Subscription.Plan.LITE;
        }

        return null;
    }

    /**
     * A one-to-one lookup over nine codes, with the same null-for-unknown contract as toPlan.
     */
    private static Subscription.Code toCode(ResponseSubscription.ResponseCode responseCode) {
        if (responseCode == null) {
            return null;
        }

        if (ResponseSubscription.ResponseCode.FREE_TRIAL.equals(responseCode)) {
            return Subscription.Code.FREE_TRIAL;
        }
        if (ResponseSubscription.ResponseCode.LITE.equals(responseCode)) {
            return Subscription.Code.LITE;
        }
        if (ResponseSubscription.ResponseCode.MAIL.equals(responseCode)) {
            return Subscription.Code.MAIL;
        }
        if (ResponseSubscription.ResponseCode.PROJECT.equals(responseCode)) {
            return Subscription.Code.PROJECT;
        }
        if (ResponseSubscription.ResponseCode.PROJECT_MAIL.equals(responseCode)) {
            return Subscription.Code.PROJECT_MAIL;
        }
        if (ResponseSubscription.ResponseCode.WORKFLOW.equals(responseCode)) {
            return Subscription.Code.WORKFLOW;
        }
        if (ResponseSubscription.ResponseCode.MAIL_WORKFLOW.equals(responseCode)) {
            return Subscription.Code.MAIL_WORKFLOW;
        }
        if (ResponseSubscription.ResponseCode.WORKFLOW_PROJECT.equals(responseCode)) {
            return Subscription.Code.WORKFLOW_PROJECT;
        }
        if (ResponseSubscription.ResponseCode.MAIL_WORKFLOW_PROJECT.equals(responseCode)) {
            return Subscription.Code.MAIL_WORKFLOW_PROJECT;
        }

        return null;
    }


    /**
     * Repeats the name check from the download set, so it also returns null for any name it cannot
     * map. A null reason from getDownloadBlockedReason also means no pair is returned.
     */
    private static Pair<DorvitroService, ServiceDownloadBlockedReason> toBlockedDownloadService(ResponseService responseService) {

        DorvitroService dorvitroService = null;

        if ("project-mobile-file-download".equals(responseService.getName())) {
            dorvitroService = DorvitroService.PROJECT;
        } else if ("mail-mobile-file-download".equals(responseService.getName())) {
            dorvitroService = DorvitroService.MAIL;
        } else if ("calendar-mobile-file-download".equals(responseService.getName())) {
            dorvitroService = DorvitroService.CALENDAR;
        } else if ("wiki-mobile-file-download".equals(responseService.getName())) {
            dorvitroService = DorvitroService.WIKI;
        } else if ("drive-mobile-file-download".equals(responseService.getName())) {
            dorvitroService = DorvitroService.DRIVE;
        } else if ("messenger-mobile-file-download".equals(responseService.getName())) {
            dorvitroService = DorvitroService.MESSENGER;
        }

        if (dorvitroService == null) {
            return null;
        }

        ServiceDownloadBlockedReason serviceDownloadBlockedReason = getDownloadBlockedReason(responseService);
        if (serviceDownloadBlockedReason == null) {
            return null;
        }

        return Pair.create(dorvitroService, serviceDownloadBlockedReason);
    }

    /**
     * Checks run in priority order: DISABLE first, then MEMBER_ACL, then IP_ACL, then
     * NOT_SUPPORTED, and the first match wins. Null means download is allowed. For example,
     * use=true, ipAcl=false, showServiceDespiteIpAcl=false and memberAcl=true is not DISABLE,
     * because memberAcl is true, so it falls through to IP_ACL.
     */
    private static ServiceDownloadBlockedReason getDownloadBlockedReason(ResponseService responseService) {
        boolean use = responseService.isUse();
        Boolean ipAcl = responseService.getIpAcl();
        Boolean memberAcl = responseService.getMemberAcl();
        Boolean showServiceDespiteIpAcl = responseService.getShowServiceDespiteIpAcl();
        Boolean showServiceDespiteMemberAcl = responseService.getShowServiceDespiteMemberAcl();

        if (isDownloadDisabled(use, ipAcl, memberAcl, showServiceDespiteIpAcl, showServiceDespiteMemberAcl)) {
            return ServiceDownloadBlockedReason.DISABLE;
        }
        // 멤버 ACL 설정시, ACL 으로 접속이 제한 되었는지 체크용, 접속 허용 여부
        if (Boolean.FALSE.equals(memberAcl)) {
            return ServiceDownloadBlockedReason.MEMBER_ACL;
        }
        // IP ACL 으로 접속이 제한 되었는지 체크용, 접속 허용 여부
        if (Boolean.FALSE.equals(ipAcl)) {
            return ServiceDownloadBlockedReason.IP_ACL;
        }

        // A missing option is not treated as a block. Only an option that explicitly reports no
        // download gives NOT_SUPPORTED.
        if (responseService.getOption() != null) {
            if (!responseService.getOption().isDownload()) {
                return ServiceDownloadBlockedReason.NOT_SUPPORTED;
            }
        }

        return null;
    }

    /**
     * True in any of three cases: use is false; the IP ACL denies with no show-despite override
     * while the member ACL is null or false; or the member ACL denies with no show-despite
     * override. A null ACL or override never matches Boolean.FALSE, so null counts as "not
     * denied".
     */
    private static boolean isDownloadDisabled(boolean use, Boolean ipAcl, Boolean memberAcl, Boolean showServiceDespiteIpAcl, Boolean showServiceDespiteMemberAcl) {
        return Boolean.FALSE.equals(use) || (Boolean.FALSE.equals(ipAcl) && Boolean.FALSE.equals(showServiceDespiteIpAcl) && (memberAcl == null || memberAcl.equals(false))) || (Boolean.FALSE.equals(memberAcl) && Boolean.FALSE.equals(showServiceDespiteMemberAcl));
    }
}
