package com.dorvitro.api;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int androidx_startup = 0x7f12006a;

        private string() {
        }
    }
}
