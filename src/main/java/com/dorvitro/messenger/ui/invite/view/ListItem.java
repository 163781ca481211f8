/*
 * Immutable row model for InviteAdapter and the selection views. Each instance holds a department,
 * a member or neither, plus a type code that the adapter uses directly as its RecyclerView view
 * type.
 */
package com.dorvitro.messenger.ui.invite.view;

import androidx.annotation.Nullable;

import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;

public class ListItem {

    /**
     * The three constants are distinct so that they can serve as view types.
     */
    public static final int DEPARTMENT = 111;

    public static final int MEMBER = 222;

    public static final int PROGRESS = 333;

    @Nullable
    private final Member member;

    @Nullable
    private final Department department;

    private final int type;

    @Nullable
    public Department getDepartment() {
        return department;
    }

    @Nullable
    public Member getMember() {
        return member;
    }

    public int getType() {
        return type;
    }

    public ListItem(Department department) {
        this.department = department;
        this.member = null;
        type = DEPARTMENT;
    }

    public ListItem(Member member) {
        this.member = member;
        this.department = null;
        type = MEMBER;
    }

    /**
     * Builds a row with no payload, as used for PROGRESS. The type is not checked, so passing
     * MEMBER here would give a member row with a null member.
     */
    public ListItem(int type) {
        this.member = null;
        this.department = null;
        this.type = type;
    }
}
