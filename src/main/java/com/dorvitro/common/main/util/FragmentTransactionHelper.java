/*
 * Commits a fragment transaction unless either argument is null or the manager is destroyed,
 * choosing the commit method by whether state is already saved.
 */
package com.dorvitro.common.main.util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactionHelper {

    public static void commitSafely(FragmentManager fm, FragmentTransaction ft) {
        if (fm == null || ft == null) {
            return;
        }

        if (fm.isDestroyed()) {
            return;
        }

        // 상태가 이미 저장된 경우 상태 손실을 허용하여 커밋합니다.
        if (fm.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            // commitNow runs the transaction synchronously instead of scheduling it.
            ft.commitNow();
        }
    }

}
