/*
 * Folds each result into a new view state, copying the previous state through its builder so every
 * field the result does not touch is kept. LoadedResult sets the type and the model, ErrorResult
 * sets ERROR and the throwable, EmptyResult sets DOWNLOAD_UNAVAILABLE, and any other result yields
 * an unchanged copy. The initial state and the middleware list are passed to the base class as
 * given.
 */
package com.dorvitro.common.webpreview.presentation;

import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;
import com.dorvitro.common.webpreview.presentation.result.EmptyResult;
import com.dorvitro.common.webpreview.presentation.result.ErrorResult;
import com.dorvitro.common.webpreview.presentation.result.LoadedResult;
import com.dorvitro.common.webpreview.presentation.result.WebPreviewResult;
import com.dorvitro.common.webpreview.presentation.viewstate.ViewStateType;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;
import com.pridalio.architecture.v2.contract.middleware.MiddlewareV2;
import com.pridalio.architecture.v2.contract.viewmodel.BaseViewModelV2;

import java.util.List;

public class WebPreviewReducer extends BaseViewModelV2<WebPreviewAction, WebPreviewResult, WebPreviewState> {

    public WebPreviewReducer(WebPreviewState initialState,
                             List<MiddlewareV2<WebPreviewAction, WebPreviewResult, WebPreviewState>> middleware) {
        super(initialState, middleware);
    }

    @Override
    protected WebPreviewState reduce(WebPreviewResult change, WebPreviewState prevState) {
        // Checked in order with instanceof; a result of any other type falls through to the copy
        // below.
        if (change instanceof LoadedResult) {
            return reduceLoaded((LoadedResult) change, prevState);
        } else if (change instanceof ErrorResult) {
            return reduceError((ErrorResult) change, prevState);
        } else if (change instanceof EmptyResult) {
            return reduceDownloadUnavailable(prevState);
        }

        return prevState.toBuilder()
                        .build();
    }

    private WebPreviewState reduceLoaded(LoadedResult change, WebPreviewState prevState) {
        ViewStateType type = ViewStateType.LOADED;
        // Example: LoadedResult(model, false) gives FILE_NOT_SUPPORTED with uiModel set to model,
        // and the view then hides the preview and shows the unsupported-file text.
        if (!change.isSupported()) {
            type = ViewStateType.FILE_NOT_SUPPORTED;
        }
        return prevState.toBuilder()
                        .viewStateType(type)
                        .uiModel(change.getContent())
                        .build();
    }

    private WebPreviewState reduceError(ErrorResult change, WebPreviewState prevState) {
        // uiModel is kept from the previous state, so an error after a load still carries the
        // loaded model.
        return prevState.toBuilder()
                        .viewStateType(ViewStateType.ERROR)
                        .throwable(change.getThrowable())
                        .build();
    }

    private WebPreviewState reduceDownloadUnavailable(WebPreviewState prevState) {
        // Only the type changes; the model and the throwable keep their previous values.
        return prevState.toBuilder()
                        .viewStateType(ViewStateType.DOWNLOAD_UNAVAILABLE)
                        .build();
    }
}
