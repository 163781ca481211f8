package com.pridalio.architecture.v2.contract;

/**
 * Interface of all Changes.
 */
public interface ChangeV2 {
}
