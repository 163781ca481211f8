/*
 * Helpers for middleware results: emitAction wraps an action in a one-item Observable to pass it
 * on, and emitNothing returns an empty one.
 */
package com.pridalio.architecture.contract.middleware;

import com.pridalio.architecture.contract.State;

import io.reactivex.Observable;

public abstract class BaseMiddleware<Action extends com.pridalio.architecture.contract.Action, ViewState extends State> implements Middleware<Action, ViewState> {

    public Observable<Action> emitAction(Action action) {
        return Observable.just(action);
    }

    public Observable<Action> emitNothing() {
        return Observable.empty();
    }
}
