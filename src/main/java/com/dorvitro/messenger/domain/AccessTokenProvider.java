package com.dorvitro.messenger.domain;

import com.dorvitro.entity.Session;

import io.reactivex.z;

public interface AccessTokenProvider {
  /**
   * The token comes back through z, keyed by tenant id and session.
   */
  z<String> getAccessToken(String tenantId, final Session session);
}
