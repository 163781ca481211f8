/*
 * Used for intents that need no handling: start does nothing and returns false, so createIntent is
 * never reached.
 */
package com.dorvitro.messenger.ui.intent;

import android.app.Activity;
import android.content.Intent;

public class NullAction extends ActivityAction {
    @Override
    protected Intent createIntent() {
        return null;
    }

    @Override
    public boolean start(Activity activity) {
        return false;
    }
}
