/*
 * Turns LoadAction and BackAction into calls on the event listener and returns emitNothing() for
 * every action, so its only effect is the listener call. LoadAction passes its attachment and URL
 * to onFileAction, and BackAction calls goBack. Both paths switch to the Android main thread
 * first, so the listener is always called there. The LoadActions come from WebPreviewInteractor,
 * which feeds cached entries back as actions.
 */
package com.dorvitro.common.webpreview.presentation.middleware;

import com.dorvitro.common.webpreview.presentation.action.BackAction;
import com.dorvitro.common.webpreview.presentation.action.LoadAction;
import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;
import com.dorvitro.common.webpreview.presentation.listener.WebPreviewEventListener;
import com.dorvitro.common.webpreview.presentation.result.WebPreviewResult;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;
import com.pridalio.architecture.v2.contract.middleware.BaseMiddlewareV2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class NavigationInteractor extends BaseMiddlewareV2<WebPreviewAction,
    WebPreviewResult,
    WebPreviewState> {

  private final Subject<WebPreviewAction> actionSubject = PublishSubject.create();
  private final WebPreviewEventListener navigator;

  public NavigationInteractor(WebPreviewEventListener navigator) {
    this.navigator = navigator;
  }

  @Override
  public Observable<WebPreviewResult> process(WebPreviewAction action,
      WebPreviewState state) {
    if (action instanceof LoadAction) {
      return dispatchLoad((LoadAction) action);
    } else if (action instanceof BackAction) {
      return dispatchBack((BackAction) action);
    }

    return emitNothing();
  }

  @Override
  public Observable<WebPreviewAction> startActions() {
    return actionSubject.hide();
  }

  private Observable<WebPreviewResult> dispatchLoad(LoadAction action) {
    // Wrapping the action in a Single lets observeOn switch threads before openFile runs; the
    // listener is called when the stream is subscribed, not when process returns.
    return Single.just(action)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapObservable(this::openFile);
  }

  private ObservableSource<WebPreviewResult> openFile(LoadAction action) {
    // No result is built here; the call on the listener is the whole effect.
    navigator.onFileAction(action.getEntity(), action.getUrl());
    return emitNothing();
  }

  private Observable<WebPreviewResult> dispatchBack(BackAction action) {
    // Same thread switch as dispatchLoad, so goBack also runs on the main thread.
    return Single.just(action)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapObservable(this::goBack);
  }

  private ObservableSource<WebPreviewResult> goBack(BackAction action) {
    navigator.goBack();
    return emitNothing();
  }
}
