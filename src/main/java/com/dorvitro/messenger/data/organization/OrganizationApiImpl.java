/*
 * Fetches organization data from DorvitroService on the IO scheduler, retries each call after
 * failures, and turns raw department responses into Department entities. Each department row is
 * joined by id with the "departmentMap" entry of the response references, which supplies the name,
 * child flag, member count and visibility. Rows without a visible reference are dropped. For the
 * full list, a synthetic tenant department is appended when more than one top-level department
 * exists, so those departments share a single root.
 */
package com.dorvitro.messenger.data.organization;

import com.dorvitro.messenger.data.api.DorvitroService;
import com.dorvitro.messenger.data.api.response.ResponseDepartment;
import com.dorvitro.messenger.entity.Department;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OrganizationApiImpl implements OrganizationApi {

    /**
     * Caps resubscription: only the first three errors from a call lead to a retry.
     */
    private static final long RETRY_REMIT = 3L;
    /**
     * Id given to the synthetic tenant department; it matches the parent id 0 that merge assigns
     * to top-level departments, so those departments become its children.
     */
    private static final long TENANT_DEPARTMENT_ID = 0L;
    private final DorvitroService dorvitroService;
    private final String tenantDomain;


    /**
     * Used both to parse departmentMemberList elements and to convert untyped reference values
     * into typed objects.
     */
    private Gson gson = new Gson();

    public OrganizationApiImpl(DorvitroService dorvitroService, String tenantDomain) {
        this.dorvitroService = dorvitroService;
        this.tenantDomain = tenantDomain;
    }

    @Override
    public Single<Boolean> isOrganizationChartEnabled() {
        // Resubscribes 100 ms after each of the first three errors and runs the request on the IO
        // scheduler; the flag is read from result.content.value.
        return dorvitroService.isOrganizationChartEnabled()
                .retryWhen(errors -> errors.take(RETRY_REMIT)
                        .delay(100L, TimeUnit.MILLISECONDS))
                .subscribeOn(Schedulers.io())
                .map(dmResponseResponseUseOrganization ->
                        dmResponseResponseUseOrganization.getResult().getContent().getValue().isUse());
    }

    @Override
    public Single<List<Department>> fetchMyDepartmentList() {
        // The current user's departments come from additional.departmentMemberList in the me
        // response, joined with the departmentMap references of that same response.
        return dorvitroService.me()
                .retryWhen(errors -> errors.take(RETRY_REMIT)
                        .delay(100L, TimeUnit.MILLISECONDS))
                .subscribeOn(Schedulers.io())
                .map(response -> createDepartmentList(
                        extractResponseDepartmentFromResponseMe(response.getResult().getContent()),
                        getReferenceMap(
                                response.getResult().getReferences(),
                                "departmentMap",
                                ResponseDepartment.ReferenceDepartment.class)));
    }

    @Override
    public Single<List<Department>> fetchDepartmentList() {
        return dorvitroService.fetchDepartmentList()
                .retryWhen(errors -> errors.take(RETRY_REMIT)
                        .delay(100L, TimeUnit.MILLISECONDS))
                .subscribeOn(Schedulers.io())
                .flatMap(response -> {
                    // createDepartmentList returns a fresh ArrayList, so the tenant department can
                    // be appended to it below.
                    List<Department> departmentList = createDepartmentList(
                            response.getResult().getContents(),
                            getReferenceMap(response.getResult().getReferences(),
                                    "departmentMap",
                                    ResponseDepartment.ReferenceDepartment.class));

                    if (hasSeveralPrimaryDepartments(departmentList)) {
                        /*
                         * 최상위 부서가 2개 이상이면 tenant domain으로 tenant name을 조회하여
                         * Tenant 부서를 추가한다. 조회에 실패하면 기존 목록을 그대로 반환한다.
                         */
                        return fetchTenantDepartment(dorvitroService, tenantDomain).map(tenantDepartment -> {
                                    departmentList.add(tenantDepartment);
                                    return departmentList;
                        }).onErrorReturnItem(departmentList);
                    } else {
                        return Single.just(departmentList);
                    }
                });
    }

    /**
     * Reads the tenant's "name" from the tenants response and wraps it in a Department with id 0,
     * parent -1, display order 0, marked primary and as having children, with zero members,
     * following the argument order used in merge.
     */
    private Single<Department> fetchTenantDepartment(DorvitroService dorvitroService, String tenantDomain) {
        return dorvitroService.tenants(tenantDomain)
                .retryWhen(errors -> errors.take(RETRY_REMIT)
                        .delay(100L, TimeUnit.MILLISECONDS))
                .subscribeOn(Schedulers.io())
                .map(response -> response.getResult().getContent().get("name").getAsString())
                .map(tenantName -> new Department(TENANT_DEPARTMENT_ID, -1, tenantName, 0, true, true, 0));
    }

    /**
     * Parses each element of additional.departmentMemberList into a ResponseDepartment and skips
     * null results. Any failure, such as a missing additional object or list, is logged and ends
     * the loop, and the departments parsed before it are returned, so the list may be empty.
     */
    private List<ResponseDepartment> extractResponseDepartmentFromResponseMe(JsonObject jsonObject) {
        List<ResponseDepartment> list = new ArrayList<>();
        try {
            JsonArray jsonArray = jsonObject.getAsJsonObject("additional").getAsJsonArray("departmentMemberList");
            for (JsonElement element : jsonArray) {
                ResponseDepartment department = gson.fromJson(element.toString(), new TypeToken<ResponseDepartment>() {}.getType());
                if (department != null) {
                    list.add(department);
                }
            }
        } catch (NullPointerException | JsonSyntaxException e) {
            BaseLog.w(e);
        } catch (Exception throwable) {
            BaseLog.w(throwable);
        }

        return list;
    }

    /**
     * Keeps only departments whose id has a reference entry with its display flag set, in input
     * order. Example: for ids 3, 5 and 8, where 5 has no reference and 8 has display flag false,
     * the result holds only department 3.
     */
    private List<Department> createDepartmentList(List<ResponseDepartment> responseDepartmentList,
                                                  Map<Long, ResponseDepartment.ReferenceDepartment> referenceDepartmentMap) {

        List<Department> departmentList = new ArrayList<>();
        for (ResponseDepartment responseDepartment : responseDepartmentList) {
            ResponseDepartment.ReferenceDepartment referenceDepartment = referenceDepartmentMap.get(responseDepartment.getDepartmentId());
            if (referenceDepartment != null && referenceDepartment.isDisplayFlag()) {
                departmentList.add(merge(responseDepartment, referenceDepartment));
            }
        }

        return departmentList;
    }

    /**
     * A department whose parent id equals its own id is treated as top-level: id 7 with parent 7
     * gets parent 0, so it can't point at itself. Id, display order and primary flag come from the
     * row; name, child flag and member count come from the reference.
     */
    private Department merge(ResponseDepartment responseDepartment, ResponseDepartment.ReferenceDepartment referenceDepartment) {
        long departmentId = responseDepartment.getDepartmentId();
        long parentDepartmentId = responseDepartment.getDepartmentId() != responseDepartment.getParentDepartmentId() ?
                responseDepartment.getParentDepartmentId() : 0;
        return new Department(
                departmentId,
                parentDepartmentId,
                referenceDepartment.getName(),
                responseDepartment.getDisplayOrder(),
                responseDepartment.isPrimaryFlag(),
                referenceDepartment.hasDepartments(),
                referenceDepartment.getMemberCount());
    }

    /**
     * The references hold untyped values, so each one is serialized back to JSON and parsed as
     * classType. A missing mapName yields an immutable empty map, so every department fails the
     * join. Values that parse to null are left out.
     */
    private <T> Map<Long, T> getReferenceMap(Map<String, Map<Long, Object>> allReferenceMap,
                                             String mapName,
                                             Class<T> classType) {

        Map<Long, Object> referenceMap = allReferenceMap.get(mapName);
        if (referenceMap == null) {
            return Collections.emptyMap();
        }

        Map<Long, T> map = new HashMap<>();

        for (Map.Entry<Long, Object> entry : referenceMap.entrySet()) {
            String json = gson.toJson(entry.getValue());
            T value = gson.fromJson(json, classType);
            if (value != null) {
                map.put(entry.getKey(), value);
            }
        }

        return map;
    }

    private boolean hasSeveralPrimaryDepartments(List<Department> items) {
        /*
         * 부서 목록에 최상위 부서(parentId가 0인 부서)가 2개 이상 존재하는지 판단한다.
         */
        int primaryDepartmentCount = 0;
        for (Department item : items) {
            if (item.getParentId() == 0) {
                primaryDepartmentCount++;
            }

            // Returns as soon as a second top-level department is seen; for parent ids 0, 3, 0
            // that happens at the third item.
            if (primaryDepartmentCount > 1) {
                return true;
            }
        }

        return false;
    }

}
