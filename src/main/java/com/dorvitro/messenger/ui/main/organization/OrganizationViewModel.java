package com.dorvitro.messenger.ui.main.organization;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.invite.view.ListItem;

import io.reactivex.Single;

import java.util.List;

/**
 * What the organization tab reads and asks: the department path, the members of the selected
 * department page by page, or, with the chart off, every member as a paged list.
 */
public interface OrganizationViewModel {

    LiveData isEmptyState();

    /**
     * Whether the chart is shown; answering also starts loading the departments or the paged list.
     */
    Single<Boolean> isOrganizationChartEnabled();

    LiveData<List<Department>> getDepartments();

    /** The first page of the selected department: its child departments, then members. */
    LiveData<List<ListItem>> getSelectedMembers();

    /** Each following page of members. */
    LiveData<List<ListItem>> getSelectableMembers();

    /** The offset of the page that was loaded last. */
    LiveData<Integer> getSelectedCount();

    LiveData<MemberEvent> getMemberStatus();

    void selectDepartment(Department department);

    /** Asks for the page after the given member position. */
    void selectPosition(int position);

    void requestMyDepartment();

    LiveData<LiveData<PagedList<Member>>> getMemberPages();

    LiveData<Boolean> isMyDepartmentHidden();
}
