package com.pridalio.android.toastappbase.crypto;

public final class R {
    private R() {
    }
}
