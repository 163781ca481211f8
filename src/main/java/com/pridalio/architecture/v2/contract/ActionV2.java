package com.pridalio.architecture.v2.contract;

/**
 * Interface of all Actions.
 */
public interface ActionV2 {
}
