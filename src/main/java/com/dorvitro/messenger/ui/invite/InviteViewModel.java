/*
 * Declares the selection and department-browsing state that the invite screen observes. It exposes
 * LiveData for the department path, list items, selected member ids and the department checkbox,
 * plus setters the activity calls from list and path events. getSelectedMembers returns the chosen
 * ids that are read when OK is pressed.
 */
package com.dorvitro.messenger.ui.invite;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.invite.view.ListItem;

import java.util.List;
import java.util.Set;

public interface InviteViewModel {
    void init();
    LiveData<List<Department>> getDepartments();
    LiveData<List<ListItem>> getDepartmentItems();
    LiveData<List<ListItem>> getDepartmentMembers();
    LiveData<Integer> getSelectedCount();
    LiveData<List<ListItem>> getSelectedDepartmentItems();
    LiveData<Set<String>> getSelectedMemberIdSet();
    LiveData<Department> getCheckDepartment();
    LiveData<Pair<Boolean, Boolean>> getCheckedState();

    void setSelectedMemberIds(List<String> memberIds);
    void selectDepartment(Department department);
    void addMember(Member member);
    void removeMember(Member member);
    void removeSelectedMember(Member member);
    void setCheckDepartment(boolean checkDepartment);
    void unselectDepartment(long departmentId);
    /**
     * Fed by the department adapter's page requests; the value comes back to the adapter through
     * getSelectedCount.
     */
    void setSelectedCount(int count);
    List<String> getSelectedMembers();
}
