/*
 * Builds a short tag string from the current member id, a sender id, a session id and a state.
 * init stores the shared login source; until it runs, the member id part is empty.
 */
package com.dorvitro.messenger.mvoip;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.util.common.StringUtils;

public class VoipTagFactory {

    private static LoginRepository accountManager;

    public static void init(LoginRepository accountManager) {
        VoipTagFactory.accountManager = accountManager;
    }

    private static String getMyMemberId() {
        // Reads the static field once into a local, so the null check and the call use the same
        // reference.
        LoginRepository accountManager = VoipTagFactory.accountManager;
        return (accountManager != null) ? accountManager.getMemberId() : "";
    }

    public static String buildVoipTag(String senderId,
                                      String sessionId,
                                      String sessionState) {
        final String myMemberId = getMyMemberId();
        senderId = StringUtils.isEmpty(senderId) ? "-" : senderId;
        // For example, member "m1", an empty sender, session "s9" and state "OPEN" give "voip
        // m1:-:s9-OPEN ", including the trailing space; a null session or state prints as "null".
        return String.format("voip %s:%s:%s-%s ",
                myMemberId, senderId, sessionId, sessionState);
    }
}
