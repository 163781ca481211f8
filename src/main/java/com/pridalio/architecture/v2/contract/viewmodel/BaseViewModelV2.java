/*
 * Drives a unidirectional flow on Android. Actions dispatched from any thread go to every
 * middleware at once, and their merged changes are reduced one at a time on the main thread
 * against the current state. Each new state is stored in one LiveData and mirrored into the
 * exposed one. Middlewares can also feed in actions of their own, which are routed back through
 * dispatch. A stream error tears down both subscriptions and rebuilds them. The constructor calls
 * setValue, so it must run on the main thread.
 */
package com.pridalio.architecture.v2.contract.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pridalio.architecture.v2.Logger2;
import com.pridalio.architecture.v2.contract.ActionV2;
import com.pridalio.architecture.v2.contract.ChangeV2;
import com.pridalio.architecture.v2.contract.ViewStateV2;
import com.pridalio.architecture.v2.contract.middleware.MiddlewareV2;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for a UDF V2 (Uni-Directional-Flow) ViewState Model.
 * <p>
 * Instances of this class receive Actions through the method {@link BaseViewModelV2#dispatch(ActionV2)},
 * filter the {@link MiddlewareV2}, get the according {@link ChangeV2}, which is then reduced to {@link ViewStateV2} using the method {@link BaseViewModelV2#reduce(ChangeV2, ViewStateV2)}.
 * The ViewState is exposed through the LiveData {@link BaseViewModelV2#getStateLiveData()};
 */
public abstract class BaseViewModelV2<Action extends ActionV2, Change extends ChangeV2, ViewState extends ViewStateV2> extends ViewModel {

    protected final PublishSubject<Action> actions;
    protected final MutableLiveData<ViewState> viewState;
    protected final ViewState initialState;
    private final CompositeDisposable disposables;
    private final MediatorLiveData<ViewState> stateLiveData;
    private final Subject<Action> serializedActions;
    /**
     * Kept so that onError can remove and dispose exactly these subscriptions before replacing
     * them.
     */
    private Disposable actionsDisposable;
    private Disposable startActionsDisposable;
    private final List<MiddlewareV2<Action, Change, ViewState>> middlewares;


    public BaseViewModelV2(ViewState initialState, List<MiddlewareV2<Action, Change, ViewState>> useCases) {
        this.actions = PublishSubject.create();
        this.serializedActions = actions.toSerialized();
        this.viewState = new MutableLiveData<>();
        this.middlewares = new ArrayList<>();
        this.disposables = new CompositeDisposable();
        this.stateLiveData = new MediatorLiveData<>();
        this.initialState = initialState;
        this.middlewares.addAll(useCases);

        // The pipeline is subscribed before the initial value is set below, so any action
        // processed before then would see a null state.
        bindStates();
        actionsDisposable = subscribeActions();
        addDisposable(actionsDisposable);
        startActionsDisposable = subscribeStartActions();
        addDisposable(startActionsDisposable);

        viewState.setValue(initialState);
    }

    protected void addDisposable(Disposable disposable) {
        if (disposable == null) {
            logMessage("disposable can't be null");
            return;
        }
        disposables.add(disposable);
    }

    private void bindStates() {
        this.stateLiveData.addSource(this.viewState, this::renderState);
    }

    /**
     * Null values are skipped so the exposed LiveData never receives null; any other state set on
     * viewState is passed on unchanged.
     */
    private void renderState(ViewStateV2 viewState) {
        if (viewState == null) {
            return;
        }
        logMessage("Render viewState: " + viewState.toString());
        stateLiveData.setValue((ViewState) viewState);
    }


    /**
     * Method to switch between dispatch thread and UI thread.Transform incoming actions to view state thread
     */
    private Disposable subscribeActions() {
        // Middleware processing runs on whichever thread dispatched the action; only reduce and
        // setValue move to the main thread, where they run one after another.
        return actions.toSerialized()
                .flatMap(this::processAction)
                .doOnNext(this::logChange)
                .serialize()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::reduceChange)
                .subscribe(this.viewState::setValue, this::onError);
    }

    private void logChange(ChangeV2 change) {
        logMessage("Middleware: " + change.toString());
    }

    /**
     * Reads the state stored by the previous setValue, because reduce and setValue run in order on
     * the main thread: with S0 stored, change C1 yields S1, and the next change is reduced against
     * S1.
     */
    private ViewState reduceChange(ChangeV2 change) {
        return reduce((Change) change, this.viewState.getValue());
    }

    /**
     * Middlewares returning null are left out; if none remain, the merge completes at once and
     * nothing is dispatched. Actions emitted here pass through dispatch like any other action.
     */
    private Disposable subscribeStartActions() {
        List<Observable<Action>> startActions = new ArrayList<>();
        for (MiddlewareV2<Action, Change, ViewState> middleware : middlewares) {
            Observable<Action> action = middleware.startActions();
            if (action != null) {
                startActions.add(action);
            }
        }
        return Observable.merge(startActions).serialize().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::dispatch, this::onError);
    }

    private Observable<Change> processAction(Action action) {
        return runMiddlewares(action, this.viewState.getValue());
    }

    /**
     * Every middleware receives the same action and state; their change streams are merged, so a
     * middleware returning an empty observable simply adds no change.
     */
    private Observable<Change> runMiddlewares(Action action, ViewState viewState) {
        List<Observable<Change>> changes = new ArrayList<>();
        for (MiddlewareV2<Action, Change, ViewState> middleware : middlewares) {
            changes.add(middleware.process(action, viewState));
        }
        return Observable.merge(changes).serialize();
    }

    /**
     * Reduce Change to state
     */
    protected abstract ViewState reduce(Change change, ViewState viewState);

    /**
     * On error, subscribe again
     */
    protected void onError(Throwable throwable) {
        logMessage("Error::" + Log.getStackTraceString(throwable));
        // Removing an item from the composite also disposes the old subscription; on the new
        // subscription, startActions is called again on each middleware.
        disposables.remove(actionsDisposable);
        disposables.remove(startActionsDisposable);
        actionsDisposable = subscribeActions();
        addDisposable(actionsDisposable);
        startActionsDisposable = subscribeStartActions();
        addDisposable(startActionsDisposable);
    }

    /**
     * Add Actions to the system
     */
    public void dispatch(Action action) {
        logMessage("Received action: " + action);
        this.serializedActions.onNext(action);
    }

    /**
     * Expose a ViewState State as an immutable liveData
     */
    public LiveData<ViewState> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Human readable debugging message
     */
    protected void logMessage(String message) {
        // The tag is the runtime subclass name, so messages from each view model can be told
        // apart.
        Logger2.log(getClass().getSimpleName(), message);
    }

    @Override
    protected void onCleared() {
        // Disposes both pipelines so no further actions are processed.
        disposables.clear();
    }
}
