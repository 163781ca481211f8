package com.dorvitro.messenger.domain;

import com.dorvitro.entity.Session;

import io.reactivex.Single;

public interface AccessTokenProvider {
  /**
   * The token comes back through Single, keyed by tenant id and session.
   */
  Single<String> getAccessToken(String tenantId, final Session session);
}
