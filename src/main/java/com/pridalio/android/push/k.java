package com.pridalio.android.push;

/**
 * Holder of the tenant builder as the app calls it: new k.a_2(tenantId).ig(userId).AK().
 */
public final class k {
    private k() {
    }

    public static final class a_2 {
        private final String tenantId;
        private String userId;

        public a_2(String tenantId) {
            this.tenantId = tenantId;
        }

        public a_2 ig(String userId) {
            this.userId = userId;
            return this;
        }

        public PushTenant AK() {
            return new PushTenant(tenantId, userId);
        }
    }
}
