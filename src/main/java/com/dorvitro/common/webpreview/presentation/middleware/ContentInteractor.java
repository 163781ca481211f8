/*
 * Loads the preview content when a RetryAction arrives and returns emitNothing() for any other
 * action. loadContent waits for four values from the checker and builds the model from the name,
 * the URL and the URL-valid flag. It wraps the model in a LoadedResult whose supported flag comes
 * from the service check, and the reducer turns that flag into LOADED or FILE_NOT_SUPPORTED.
 */
package com.dorvitro.common.webpreview.presentation.middleware;

import com.dorvitro.common.webpreview.domain.permission.PreviewChecker;
import com.dorvitro.common.webpreview.presentation.action.RetryAction;
import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;
import com.dorvitro.common.webpreview.presentation.factory.WebPreviewModelFactory;
import com.dorvitro.common.webpreview.presentation.result.ErrorResult;
import com.dorvitro.common.webpreview.presentation.result.LoadedResult;
import com.dorvitro.common.webpreview.presentation.result.WebPreviewResult;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;
import com.pridalio.architecture.v2.contract.middleware.BaseMiddlewareV2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class ContentInteractor extends BaseMiddlewareV2<WebPreviewAction,
    WebPreviewResult,
    WebPreviewState> {

  private final Subject<WebPreviewAction> actionSubject = PublishSubject.create();
  private final PreviewChecker repository;
  private final WebPreviewModelFactory mapper;

  public ContentInteractor(
      PreviewChecker repository,
      WebPreviewModelFactory mapper) {
    this.repository = repository;
    this.mapper = mapper;
  }

  @Override
  public Observable<WebPreviewResult> process(WebPreviewAction action,
      WebPreviewState state) {
    if (action instanceof RetryAction) {
      return loadContent();
    }

    return emitNothing();
  }

  @Override
  public Observable<WebPreviewAction> startActions() {
    // hide() hands the subject out only as an Observable, so callers cannot push actions into it.
    return actionSubject.hide();
  }

  private Observable<WebPreviewResult> loadContent() {
    // zip emits once all four sources succeed; if any fails, onErrorReturn turns the failure into
    // a single ErrorResult, and the cast widens LoadedResult so both result types fit one stream.
    return Single.zip(
        repository.observeName(),
        repository.observePreviewUrl(),
        repository.observeUrlValid(),
        repository.observeSupportedByService(),
        (name, url, isUrlValid, isSupportedByService) ->
            buildContent(name, url, isUrlValid, isSupportedByService))
        .toObservable()
        .cast(WebPreviewResult.class)
        .onErrorReturn(ErrorResult::new);
  }

  private LoadedResult buildContent(
      String name,
      String url,
      Boolean isUrlValid,
      Boolean isSupportedByService) {

    // isUrlValid goes into the model, while isSupportedByService only sets the supported flag; a
    // valid URL with false here still yields FILE_NOT_SUPPORTED.
    return new LoadedResult(mapper.createModel(name, url, isUrlValid), isSupportedByService);
  }
}
