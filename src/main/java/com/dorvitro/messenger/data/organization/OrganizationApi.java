/*
 * Declares asynchronous organization lookups, each as a Single: whether the chart is enabled, the
 * user's departments, and all departments.
 */
package com.dorvitro.messenger.data.organization;

import com.dorvitro.messenger.entity.Department;

import io.reactivex.Single;

import java.util.List;

public interface OrganizationApi {
    Single<Boolean> isOrganizationChartEnabled();

    Single<List<Department>> fetchMyDepartmentList();

    Single<List<Department>> fetchDepartmentList();
}
