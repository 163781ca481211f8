/*
 * Immutable view state that pairs a ViewStateType with an optional WebPreviewModel and Throwable,
 * built through a nested builder. builder() starts with every field null, while toBuilder() seeds
 * a builder from an existing state, so callers derive a new state instead of changing one. The
 * state and builder constructors are package-private, so code outside this package reaches
 * instances only through builder() or toBuilder().
 */
package com.dorvitro.common.webpreview.presentation.viewstate;

import com.dorvitro.common.webpreview.presentation.model.WebPreviewModel;
import com.pridalio.architecture.v2.contract.ViewStateV2;

public class WebPreviewState implements ViewStateV2 {

    private final ViewStateType viewStateType;

    private final WebPreviewModel uiModel;

    private final Throwable throwable;

    WebPreviewState(ViewStateType viewStateType, WebPreviewModel uiModel, Throwable throwable) {
        this.viewStateType = viewStateType;
        this.uiModel = uiModel;
        this.throwable = throwable;
    }

    public static WebPreviewState.WebPreviewStateBuilder builder() {
        return new WebPreviewState.WebPreviewStateBuilder();
    }

    /**
     * Copies all three fields, so a caller overrides only what it sets:
     * toBuilder().viewStateType(ERROR).throwable(e).build() keeps the current model.
     */
    public WebPreviewState.WebPreviewStateBuilder toBuilder() {
        return new WebPreviewState.WebPreviewStateBuilder().viewStateType(this.viewStateType).uiModel(this.uiModel).throwable(this.throwable);
    }

    public ViewStateType getViewStateType() {
        return this.viewStateType;
    }

    public WebPreviewModel getUiModel() {
        return this.uiModel;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    public static class WebPreviewStateBuilder {
        /**
         * Fields start as null, so a state built without calling viewStateType carries a null
         * type.
         */
        private ViewStateType viewStateType;
        private WebPreviewModel uiModel;
        private Throwable throwable;

        WebPreviewStateBuilder() {
        }

        public WebPreviewState.WebPreviewStateBuilder viewStateType(ViewStateType viewStateType) {
            this.viewStateType = viewStateType;
            return this;
        }

        public WebPreviewState.WebPreviewStateBuilder uiModel(WebPreviewModel uiModel) {
            this.uiModel = uiModel;
            return this;
        }

        /**
         * Each call returns a new state; the builder can be reused, and a later build() reflects
         * any setters called since.
         */
        public WebPreviewState build() {
            return new WebPreviewState(this.viewStateType, this.uiModel, this.throwable);
        }

        public WebPreviewState.WebPreviewStateBuilder throwable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        @Override
        public String toString() {
            // Prints all three builder fields through their own toString, with unset fields shown
            // as "null".
            return "WebPreviewState.WebPreviewStateBuilder(viewStateType=" + this.viewStateType + ", uiModel=" + this.uiModel + ", throwable=" + this.throwable + ")";
        }
    }
}
