/*
 * Receives the member the user picks, one call per selection.
 */
package com.dorvitro.messenger.ui.main.listener;

import com.dorvitro.messenger.entity.Member;

public interface MemberSelectListener {

    void onMemberSelected(Member member);
}
