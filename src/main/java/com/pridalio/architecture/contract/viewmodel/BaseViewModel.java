package com.pridalio.architecture.contract.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.architecture.contract.State;
import com.pridalio.architecture.contract.middleware.Middleware;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for a UDF (Uni-Directional-Flow) View Model.
 * <br/>
 * Instances of this class receive Actions through the method {@link BaseViewModel#dispatch(Action)},
 * filter the {@link Middleware}, and then reduce it to a ViewState, which is exposed through the LiveData
 * {@link BaseViewModel#getStateLiveData()}.
 */
public abstract class BaseViewModel<Action extends com.pridalio.architecture.contract.Action, ViewState extends State> extends ViewModel {

    protected final PublishSubject<Action> actions;
    protected final MutableLiveData<ViewState> viewState;
    private final CompositeDisposable disposables;
    private final MediatorLiveData<ViewState> stateLiveData;
    /**
     * List order is pipeline order; the constructor copies the given list, so later changes to the
     * caller's list have no effect.
     */
    private final List<Middleware<Action, ViewState>> middlewares;

    protected final ViewState initialState;

    private final Subject<Action> serializedActions;
    private volatile ViewState reducedState;


    /**
     * LiveData.setValue must run on the main thread, so the constructor must too. A null useCases
     * list throws from addAll.
     */
    public BaseViewModel(ViewState initialState, List<Middleware<Action, ViewState>> useCases) {
        this.actions = PublishSubject.create();
        this.serializedActions = this.actions.toSerialized();
        this.viewState = new MutableLiveData<>();
        this.middlewares = new ArrayList<>();
        this.disposables = new CompositeDisposable();
        this.stateLiveData = new MediatorLiveData<>();
        this.initialState = initialState;
        this.reducedState = initialState;
        this.middlewares.addAll(useCases);

        bindStates();
        addDisposable(subscribeActions());

        // Set after subscribing. Until then, middleware would read a null state.
        viewState.setValue(initialState);
    }

    protected void addDisposable(Disposable disposable) {
        if (disposable == null) {
            BaseLog.w("disposable can't be null");
            return;
        }
        disposables.add(disposable);
    }

    private void bindStates() {
        stateLiveData.addSource(this.viewState, s -> this.render(s));
    }

    private void render(ViewState viewState) {
        // Keeps a null initial state from reaching observers. A null returned from reduce never
        // gets here, because RxJava's map fails on null and routes to onError.
        if (viewState == null) {
            return;
        }
        BaseLog.i("Render viewState: " + viewState.toString());
        stateLiveData.setValue(viewState);
    }


    /**
     * Method to switch between dispatch thread and UI thread.Transform incoming actions to view state thread
     */
    private Disposable subscribeActions() {
        // Middleware emissions from different actions may interleave in flatMap. Serialize keeps
        // the calls to reduce one at a time. Reduce reads the state that reduce last produced.
        return actions.toSerialized()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .flatMap(this::processAction)
                .doOnNext(BaseViewModel::logMiddleware)
                .serialize()
                .map(this::reduceState)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this.viewState::setValue, this::onError);
    }

    private Observable<Action> processAction(Action action) {
        // Every middleware in this action's chain sees this same snapshot, not states reduced in
        // between.
        return runMiddleware(0, action, this.viewState.getValue());
    }

    private static void logMiddleware(com.pridalio.architecture.contract.Action action) {
        BaseLog.i("Middleware: " + action.toString());
    }

    private ViewState reduceState(Action action) {
        ViewState next = reduce(this.reducedState, action);
        this.reducedState = next;
        return next;
    }

    private Observable<Action> runMiddleware(int middlewarePos, Action action, ViewState currentState) {
        // Past the last middleware the action goes to reduce; with an empty list every action is
        // reduced unchanged.
        if (middlewarePos >= middlewares.size()) {
            return Observable.just(action);
        }
        return middlewares.get(middlewarePos)
                .process(action, currentState)
                .flatMap((action1) -> nextMiddleware(middlewarePos, currentState, action1));
    }

    private ObservableSource nextMiddleware(int middlewarePos, State currentState, Action actionLastMiddleware) {
        return this.runMiddleware(middlewarePos + 1, actionLastMiddleware, (ViewState) currentState);
    }

    /**
     * Reduce Action to state
     */
    protected abstract ViewState reduce(ViewState state, Action action);

    /**
     * On error, subscribe again
     */
    protected void onError(Throwable throwable) {
        BaseLog.i("Error::" + throwable.getMessage());
        // The failed subscription is terminated. Actions dispatched before the new one subscribes
        // are lost, because a PublishSubject does not replay.
        addDisposable(subscribeActions());
    }

    /**
     * Add Actions to the system
     */
    public void dispatch(Action action) {
        BaseLog.i("Received action: " + action);
        // PublishSubject delivers only to the current subscriber and keeps nothing for later ones.
        this.serializedActions.onNext(action);
    }

    /**
     * Expose a View State as an immutable field
     */
    public LiveData<ViewState> getStateLiveData() {
        // Callers get the LiveData type, so only this class can set values.
        return stateLiveData;
    }

    @Override
    protected void onCleared() {
        // clear() disposes all subscriptions but leaves the container usable, so a later
        // addDisposable still works.
        disposables.clear();
    }
}
