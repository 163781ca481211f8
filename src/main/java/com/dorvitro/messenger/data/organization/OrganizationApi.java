package com.dorvitro.messenger.data.organization;

import com.dorvitro.messenger.entity.Department;

import io.reactivex.z;

import java.util.List;

/**
 * Remote calls for the organization chart; department lists come back as Department entities.
 */
public interface OrganizationApi {
    z<Boolean> isOrganizationChartEnabled();

    z<List<Department>> fetchMyDepartmentList();

    z<List<Department>> fetchDepartmentList();
}
