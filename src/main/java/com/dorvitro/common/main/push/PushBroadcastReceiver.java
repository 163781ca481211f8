/*
 * Turns push-received local broadcasts into an RxJava stream whose lifetime follows an Android
 * Lifecycle. It registers with LocalBroadcastManager on ON_CREATE and unregisters on ON_DESTROY,
 * so nothing arrives until it is added as an observer of a lifecycle. Each matching broadcast
 * emits true to the current subscribers of getReceivedObservable.
 */
package com.dorvitro.common.main.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.common.IntentActions;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

public class PushBroadcastReceiver extends BroadcastReceiver implements LifecycleObserver {
    private Context context;

    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * PublishSubject replays nothing, so subscribers see only the pushes received after they
     * subscribe.
     */
    private PublishSubject<Boolean> receivedSubject = PublishSubject.create();

    public PushBroadcastReceiver(Context context) {
        this.context = context;
    }

    public Observable<Boolean> getReceivedObservable() {
        return receivedSubject;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void init() {
        LocalBroadcastManager.getInstance(context).registerReceiver(
                this,
                new IntentFilter(IntentActions.ACTION_PUSH_RECEIVED)
        );
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void deInit() {
        disposable.dispose();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Intents with any other action are ignored, and only the push action emits.
        if (!IntentActions.ACTION_PUSH_RECEIVED.equals(action)) {
            return;
        }

        receivedSubject.onNext(true);
    }
}
