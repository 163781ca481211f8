package com.pridalio.architecture.v2.contract.middleware;

import com.pridalio.architecture.v2.contract.ActionV2;
import com.pridalio.architecture.v2.contract.ChangeV2;
import com.pridalio.architecture.v2.contract.ViewStateV2;

import io.reactivex.Observable;

/**
 * The MiddlewareV2 process an Action, to get the according Change, or to register for new Actions.
 */
public interface MiddlewareV2<Action extends ActionV2, Change extends ChangeV2, ViewState extends ViewStateV2> {
    /**
     * Used to register for new Action(s), which are then dispatched. May return null.
     */
    Observable<Action> startActions();

    /**
     * It process an Action to generate the according Change.
     */
    Observable<Change> process(Action action, ViewState state);
}
