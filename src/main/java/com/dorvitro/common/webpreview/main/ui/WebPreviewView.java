/*
 * Renders a web-preview screen from state objects and turns taps into actions. The loader fetches
 * the download URL into the preview widget, and every user intent goes through the shared
 * dispatcher: initViews sends a RetryAction to start loading, the download button sends OpenAction
 * and the cancel button sends BackAction. render picks a branch from the state's view-state type.
 * It either fills the title, body and buttons, shows a confirm dialog, or shows a toast with the
 * error text.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dorvitro.common.dialog.DialogFactory;
import com.dorvitro.common.main.error.ErrorMessageProvider;
import com.dorvitro.common.webpreview.main.R;
import com.dorvitro.common.webpreview.main.view.PreviewBinding;
import com.dorvitro.common.webpreview.presentation.action.BackAction;
import com.dorvitro.common.webpreview.presentation.action.OpenAction;
import com.dorvitro.common.webpreview.presentation.action.RetryAction;
import com.dorvitro.common.webpreview.presentation.model.WebPreviewModel;
import com.dorvitro.common.webpreview.presentation.viewstate.ViewStateType;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;

import java.util.Map;

public class WebPreviewView implements PreviewScreen {

    private final PreviewBinding binding;
    private final UrlLoader loader;
    private final ActionDispatcher dispatcher;
    private final ErrorMessageProvider errorHandler;

    public WebPreviewView(PreviewBinding binding,
                          Map<String, String> headers,
                          ActionDispatcher dispatcher,
                          ErrorMessageProvider errorHandler) {
        this.binding = binding;
        this.dispatcher = dispatcher;
        // The loader is built here from the preview widget, the request headers and the same
        // dispatcher the buttons use.
        this.loader = new WebViewUrlLoader(binding.preview, headers, dispatcher);
        this.errorHandler = errorHandler;
    }

    @Override
    public View getView() {
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        // Starts the first load; ContentInteractor and WebPreviewInteractor both react to
        // RetryAction.
        dispatcher.dispatch(new RetryAction());
    }

    public void render(WebPreviewState state) {
        // A null state, or a state without a type, is ignored and leaves the screen as it was.
        if (state == null) {
            return;
        }

        ViewStateType type = state.getViewStateType();
        if (type == null) {
            return;
        }

        // Any type without a case here leaves the screen unchanged.
        switch (type) {
            case LOADED:
            case FILE_NOT_SUPPORTED:
                // Both cases draw the same layout; renderContent tells them apart by the type.
                renderResult(state.getUiModel(), type);
                break;
            case DOWNLOAD_UNAVAILABLE:
                showDownloadUnavailable();
                break;
            case ERROR:
                showError(state.getThrowable());
                break;
        }
    }

    private void renderResult(WebPreviewModel content,
                              ViewStateType viewStateType) {
        renderName(content);
        renderContent(content, viewStateType);
        renderOpenButton(content);
        // The back listener is only bound here, so the cancel button does nothing until a LOADED
        // or FILE_NOT_SUPPORTED state has been rendered.
        bindBackButton();
    }

    private void showDownloadUnavailable() {
        Context context = binding.getRoot().getContext();
        // Shown for DOWNLOAD_UNAVAILABLE, which the reducer sets after an EmptyResult.
        DialogFactory.showConfirm(context,
                                  context.getString(R.string.download_unavailable),
                                  null)
                     .show();
    }

    private void showError(Throwable throwable) {
        // The provider turns the throwable into user-facing text; each ERROR state rendered shows
        // a new short toast.
        String message = errorHandler.toMessage(throwable);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
             .show();
    }

    private void renderName(WebPreviewModel content) {
        String name = content.getFileName();
        binding.tvTitle.setText(name);
    }

    private void renderContent(WebPreviewModel content,
                               ViewStateType type) {
        // INVISIBLE, unlike GONE, keeps each widget's layout space, so swapping the preview and
        // the notice does not shift the layout.
        if (ViewStateType.FILE_NOT_SUPPORTED.equals(type)) {
            binding.preview.setVisibility(View.INVISIBLE);
            binding.previewUnavailable.setVisibility(View.VISIBLE);
            binding.previewUnavailable.setText(binding.getRoot()
                                                   .getContext()
                                                   .getString(R.string.file_not_supported));
        } else {
            binding.preview.setVisibility(View.VISIBLE);
            binding.previewUnavailable.setVisibility(View.INVISIBLE);
            String url = content.getDownloadUrl();
            // Only this branch loads a URL; an unsupported file never reaches the loader.
            loader.load(url);
        }
    }

    private void renderOpenButton(WebPreviewModel content) {
        boolean downloadable = content.isDownloadable();
        binding.btnDownload.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        // The listener follows the visibility just set, so a button hidden after an earlier
        // downloadable state also loses its old listener.
        if (binding.btnDownload.getVisibility() == View.VISIBLE) {
            binding.btnDownload.setOnClickListener(this::onOpenClicked);
        } else {
            binding.btnDownload.setOnClickListener(null);
        }
    }

    private void onOpenClicked(View v) {
        dispatcher.dispatch(new OpenAction());
    }

    private void bindBackButton() {
        binding.btnCancel.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        dispatcher.dispatch(new BackAction());
    }

    private Context getContext() {
        return this.binding.getRoot()
                           .getContext();
    }
}
