package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Department;

import io.reactivex.z;

import java.util.List;

/**
 * Department ids are long. Tree lookups return lists directly, while fetches return z or a_2.
 */
public interface DepartmentRepository {

  z<List<Department>> fetchMyDepartmentList();

  io.reactivex.a_2 fetchDepartmentList();

  Department getDepartment(long departmentId);

  List<Department> getChildDepartmentList(long departmentId);

  List<Department> getParentDepartmentList(long departmentId);

  z<Boolean> isOrganizationChartEnabled();
}
