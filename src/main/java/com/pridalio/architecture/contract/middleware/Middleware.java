package com.pridalio.architecture.contract.middleware;

import com.pridalio.architecture.contract.State;

import io.reactivex.Observable;

/**
 * Each action a middleware emits goes to the next middleware in list order. Emitting several fans
 * out; emitting none drops the action before reduce.
 */
public interface Middleware<Action extends com.pridalio.architecture.contract.Action, ViewState extends State> {
    /**
     * @param action to process
     * @return the new action for the next middleware or {@link Observable#empty()} to stop pipeline
     */
    Observable<Action> process(Action action, ViewState state);
}
