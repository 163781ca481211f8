/*
 * Caches the full department list in memory and answers tree queries from it without network
 * calls. fetchDepartmentList replaces the id map and clears both lookup caches, so child and
 * parent queries return empty lists until it has completed, and stale results don't survive a
 * refetch. Child and parent lists are computed on the first request for each id and stored; later
 * requests return the same list instance.
 */
package com.dorvitro.messenger.data.organization;

import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.entity.Department;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationRepositoryImpl implements DepartmentRepository {

    private final OrganizationApi api;
    /**
     * All departments from the last fetch, keyed by id, including the tenant department when one
     * was added.
     */
    private Map<Long, Department> departmentMap = new HashMap<>();
    /**
     * Memoized child lists keyed by parent id; departmentParentMap below holds ancestor chains
     * keyed by department id.
     */
    private Map<Long, List<Department>> departmentChildMap = new HashMap<>();
    private Map<Long, List<Department>> departmentParentMap = new HashMap<>();


    public OrganizationRepositoryImpl(OrganizationApi api) {
        this.api = api;
    }

    @Override
    public Single<Boolean> isOrganizationChartEnabled() {
        return api.isOrganizationChartEnabled();
    }

    @Override
    public Single<List<Department>> fetchMyDepartmentList() {
        return api.fetchMyDepartmentList()
                .map(departments -> {
                    // Sorts the list in place: primary departments come first, because
                    // Boolean.compare ranks true above false and the operands are swapped. Ties
                    // are then ordered by name, ascending.
                    Collections.sort(departments, (d1, d2) -> {
                        int ret = Boolean.compare(d2.isPrimary(), d1.isPrimary());
                        if (ret == 0) {
                            return d1.getName().compareTo(d2.getName());
                        } else {
                            return ret;
                        }
                    });
                    return departments;
                });
    }

    @Override
    public Completable fetchDepartmentList() {
        return api.fetchDepartmentList()
                .flatMapCompletable(departments -> {

                    // The caches are cleared before refilling, so lookups computed from the
                    // previous list aren't served again.
                    departmentMap.clear();
                    departmentChildMap.clear();
                    departmentParentMap.clear();

                    for (Department department : departments) {
                        departmentMap.put(department.getId(), department);
                    }

                    return Completable.complete();
                });
    }

    @Override
    public List<Department> getChildDepartmentList(long departmentId) {
        if (departmentChildMap.containsKey(departmentId)) {
            return departmentChildMap.get(departmentId);
        } else {
            // Works on a copy of the map values. An id with no children, including an unknown id,
            // gives an empty list, which is cached as well.
            List<Department> departmentList = getChildDepartmentList(departmentId, new ArrayList<>(departmentMap.values()));
            departmentChildMap.put(departmentId, departmentList);
            return departmentList;
        }
    }

    private List<Department> getChildDepartmentList(long departmentId, List<Department> originalDepartmentList) {
        List<Department> childDepartmentList = new ArrayList<>();

        for (Department department : originalDepartmentList) {
            if (department.getParentId() == departmentId) {
                childDepartmentList.add(department);
            }
        }

        // Sorts by display order, ascending. Collections.sort is stable, so ties keep the HashMap
        // iteration order, which is unspecified.
        Collections.sort(childDepartmentList, (left, right) -> (
                Integer.compare(left.getDisplayOrder(), right.getDisplayOrder())));

        return childDepartmentList;
    }

    @Override
    public List<Department> getParentDepartmentList(long departmentId) {
        if (departmentParentMap.containsKey(departmentId)) {
            return departmentParentMap.get(departmentId);
        } else {
            List<Department> departmentList = getParentDepartmentList(departmentId, departmentMap);
            departmentParentMap.put(departmentId, departmentList);
            return departmentList;
        }
    }

    /**
     * Walks up from childId through parent ids while they exist in the map, inserting each at the
     * front, so the result runs from the topmost known ancestor down to the department itself.
     * Example: with 12 under parent 4, 4 under parent 0, and tenant 0 present, the result is [0,
     * 4, 12]; without the tenant it is [4, 12]. An unknown childId gives an empty list.
     */
    private List<Department> getParentDepartmentList(long childId, Map<Long, Department> originalDepartmentMap) {
        List<Department> parentDepartmentList = new ArrayList<>();

        long departmentId = childId;

        while (originalDepartmentMap.containsKey(departmentId)) {
            Department department = originalDepartmentMap.get(departmentId);
            parentDepartmentList.add(0, department);

            if (departmentId == department.getParentId()) {
                /*
                 * 부서의 parentId와 departmentId가 같으면 무한루프가 생기므로 break한다.
                 */
                break;
            }

            departmentId = department.getParentId();
        }

        return parentDepartmentList;
    }

    @Override
    public Department getDepartment(long departmentId) {
        // Returns null for an id that is not in the last fetched list.
        return departmentMap.get(departmentId);
    }

}
