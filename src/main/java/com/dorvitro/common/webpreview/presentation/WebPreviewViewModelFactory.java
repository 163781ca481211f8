/*
 * Supplies the ViewModel provider with a WebPreviewReducer built from a fixed initial state and
 * middleware list.
 */
package com.dorvitro.common.webpreview.presentation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;
import com.dorvitro.common.webpreview.presentation.result.WebPreviewResult;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;
import com.pridalio.architecture.v2.contract.middleware.MiddlewareV2;

import java.util.List;

public class WebPreviewViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final WebPreviewState initialState;
    private final List<MiddlewareV2<WebPreviewAction, WebPreviewResult, WebPreviewState>> middlewares;

    public WebPreviewViewModelFactory(WebPreviewState initialState,
                                      List<MiddlewareV2<WebPreviewAction, WebPreviewResult, WebPreviewState>> middlewares) {
        this.initialState = initialState;
        this.middlewares = middlewares;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is not checked: each call returns a new reducer cast to T, and every
        // instance gets the same initial state and middleware list objects.
        return (T) new WebPreviewReducer(initialState, middlewares);
    }
}
