package com.pridalio.architecture.v2;

public final class R {
    private R() {
    }
}
