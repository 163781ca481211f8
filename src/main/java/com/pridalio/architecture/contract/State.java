package com.pridalio.architecture.contract;

/**
 * A marker Interface. View State (for Android) is what to render. It should always be immutable, according to unidirectional data flow.
 */
public interface State {
}
