package com.pridalio.android.push;

/**
 * A TokenCallback whose answer arrives in onRequestToken.
 */
public abstract class RequestTokenCallback implements TokenCallback {

    @Override
    public final void onResult(PushResult result, String token) {
        onRequestToken(result, token);
    }

    public abstract void onRequestToken(PushResult result, String token);
}
