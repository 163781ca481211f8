package com.dorvitro.common.domain;

public final class R {

    private R() {
    }

}
