package com.pridalio.architecture.contract;

/**
 * Interface of all Actions.
 */
public interface Action {
}
