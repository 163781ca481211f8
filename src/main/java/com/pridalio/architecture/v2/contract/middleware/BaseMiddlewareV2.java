/*
 * Gives V2 middlewares a helper that returns an empty Observable of changes, for a process call
 * that should contribute no change; startActions and process remain for subclasses to implement.
 */
package com.pridalio.architecture.v2.contract.middleware;

import com.pridalio.architecture.v2.contract.ActionV2;
import com.pridalio.architecture.v2.contract.ChangeV2;
import com.pridalio.architecture.v2.contract.ViewStateV2;

import io.reactivex.Observable;

/**
 * Base class offering helper methods for MiddlewareV2.
 */
public abstract class BaseMiddlewareV2<Action extends ActionV2, Change extends ChangeV2, ViewState extends ViewStateV2> implements MiddlewareV2<Action, Change, ViewState> {

    protected Observable<Change> emitNothing() {
        return Observable.empty();
    }
}
