package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Department;

import io.reactivex.Single;

import java.util.List;

/**
 * Department ids are long. Tree lookups return lists directly, while fetches return Single or Completable.
 */
public interface DepartmentRepository {

  Single<List<Department>> fetchMyDepartmentList();

  io.reactivex.Completable fetchDepartmentList();

  Department getDepartment(long departmentId);

  List<Department> getChildDepartmentList(long departmentId);

  List<Department> getParentDepartmentList(long departmentId);

  Single<Boolean> isOrganizationChartEnabled();
}
