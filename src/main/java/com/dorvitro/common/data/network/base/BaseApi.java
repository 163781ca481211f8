/*
 * Empty interface that declares no requests and no members.
 */
package com.dorvitro.common.data.network.base;

public interface BaseApi {
}
