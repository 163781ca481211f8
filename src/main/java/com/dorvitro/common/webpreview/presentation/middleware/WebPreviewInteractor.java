/*
 * Handles three actions against the preview checker. RetryAction replays cached entries as
 * LoadActions, and OpenAction checks two availability flags before asking for a preview.
 * DownloadAction asks the checker to handle a file by URL, content disposition and MIME type. The
 * boolean outcomes of these checks are discarded: only failures, as ErrorResult, and the
 * not-permitted case, as EmptyResult, reach the reducer. startActions exposes the subject that
 * emitLoad pushes LoadActions into.
 */
package com.dorvitro.common.webpreview.presentation.middleware;

import com.dorvitro.common.domain.entities.Attachment2;
import com.dorvitro.common.webpreview.domain.permission.PreviewChecker;
import com.dorvitro.common.webpreview.presentation.action.DownloadAction;
import com.dorvitro.common.webpreview.presentation.action.LoadAction;
import com.dorvitro.common.webpreview.presentation.action.OpenAction;
import com.dorvitro.common.webpreview.presentation.action.RetryAction;
import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;
import com.dorvitro.common.webpreview.presentation.result.EmptyResult;
import com.dorvitro.common.webpreview.presentation.result.ErrorResult;
import com.dorvitro.common.webpreview.presentation.result.WebPreviewResult;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;
import com.pridalio.architecture.v2.contract.middleware.BaseMiddlewareV2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;

public class WebPreviewInteractor extends BaseMiddlewareV2<WebPreviewAction,
    WebPreviewResult,
    WebPreviewState> {

  private final Subject<WebPreviewAction> actionSubject = PublishSubject.create();
  private final PreviewChecker repository;

  public WebPreviewInteractor(PreviewChecker repository) {
    this.repository = repository;
  }

  @Override
  public Observable<WebPreviewResult> process(WebPreviewAction action,
      WebPreviewState state) {
    if (action instanceof RetryAction) {
      return loadCachedEntries();
    } else if (action instanceof OpenAction) {
      return checkPermissions();
    } else if (action instanceof DownloadAction) {
      return loadFile((DownloadAction) action);
    }

    return emitNothing();
  }

  @Override
  public Observable<WebPreviewAction> startActions() {
    return actionSubject.hide();
  }

  private Observable<WebPreviewResult> loadCachedEntries() {
    // A failure becomes one ErrorResult, then the entries are subscribed again, so entries after
    // the failure are still pushed.
    return repository.getEntries()
        .flatMap(this::emitLoad)
        .onErrorResumeNext((Throwable error) -> loadCachedEntries().startWith(new ErrorResult(error)));
  }

  // Feeds each entry back into the action stream as a LoadAction.
  private ObservableSource<WebPreviewResult> emitLoad(Map.Entry<Attachment2, String> entry) {
    // The key is the attachment and the value its URL; the LoadAction is pushed through the
    // subject so it travels as a new action rather than as a result.
    actionSubject.onNext(new LoadAction(entry.getKey(), entry.getValue()));
    return emitNothing();
  }

  private Observable<WebPreviewResult> checkPermissions() {
    return Single.zip(
        repository.observeNotAvailable(),
        repository.observeExtensionUnsupported(),
        WebPreviewInteractor::combinePermissions)
        .flatMapObservable(this::loadIfPermitted);
  }

  private static Boolean combinePermissions(Boolean notAvailable, Boolean extensionUnsupported) {
    // True only when both flags are true; for example, notAvailable true with extensionUnsupported
    // false gives false, so loadIfPermitted emits EmptyResult and the view shows its
    // download-unavailable dialog.
    return notAvailable && extensionUnsupported;
  }

  private ObservableSource<WebPreviewResult> loadIfPermitted(Boolean permitted) {
    if (permitted) {
      // The boolean from checkPreviewable is ignored; only an error surfaces, as an ErrorResult
      // that the reducer turns into the ERROR state.
      return repository.checkPreviewable().flatMapObservable(this::ignoreSaveResult)
          .onErrorReturn(ErrorResult::new);
    } else {
      // The reducer maps EmptyResult to DOWNLOAD_UNAVAILABLE.
      return Observable.just(new EmptyResult());
    }
  }

  private ObservableSource<WebPreviewResult> ignoreSaveResult(Boolean isLoaded) {
    return emitNothing();
  }


  private Observable<WebPreviewResult> loadFile(DownloadAction action) {
    // All three values come from the DownloadAction as they are; as with checkPreviewable, success
    // adds no result and a failure becomes one ErrorResult.
    return repository.checkFile(
        action.getUrl(),
        action.getContentDisposition(),
        action.getMimeType())
        .flatMapObservable(this::ignoreLoadResult)
        .onErrorReturn(ErrorResult::new);
  }

  private ObservableSource<WebPreviewResult> ignoreLoadResult(Boolean isLoaded) {
    return emitNothing();
  }
}
