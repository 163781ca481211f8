/*
 * Sends channel title and description edits to the repository and reports each outcome to the edit
 * presenter. Each update method subscribes to the repository call and moves the callbacks onto the
 * Android main thread, where the presenter may touch UI. Success goes to onUpdateSucceeded. A
 * failure that is a DMException passes its error code to presenter.onError. Any other throwable is
 * only logged as a warning, and the presenter is not told.
 */
package com.dorvitro.messenger.ui.channel.setting.editor;

import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

public class ChannelInfoWriterImpl implements EditChannelInfoContract.ChannelInfoWriter {

    private final EditChannelInfoContract.EditChannelInfoPresenter presenter;
    private final ChannelRepository channelRepository;

    /**
     * The presenter supplied here receives every success and error callback from both update
     * paths.
     */
    ChannelInfoWriterImpl(EditChannelInfoContract.EditChannelInfoPresenter presenter, ChannelRepository channelRepository) {
        this.presenter = presenter;
        this.channelRepository = channelRepository;
    }

    @Override
    public void updateTitle(String channelId, String title) {
        // observeOn is placed before subscribe, so both the success and the error handler run on
        // the main thread and not on the repository's scheduler.
        channelRepository.updateTitle(channelId, title)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTitleUpdated, this::handleTitleError);
    }

    private void onTitleUpdated() {
        presenter.onUpdateSucceeded();
    }

    /**
     * Only a DMException carries an error code the presenter can act on; any other failure ends in
     * the log.
     */
    private void handleTitleError(Throwable throwable) {
        if (throwable instanceof DMException) {
            presenter.onError(((DMException) throwable).getErrorCode());
        } else {
            BaseLog.w(throwable.getMessage());
        }
    }

    @Override
    public void updateDescription(String channelId, String subDescription) {
        channelRepository.updateDescription(channelId, subDescription)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDescriptionUpdated, this::handleDescriptionError);
    }

    private void onDescriptionUpdated() {
        presenter.onUpdateSucceeded();
    }

    /**
     * Same rule as handleTitleError: a DMException code goes to the presenter, and anything else
     * is logged as a warning.
     */
    private void handleDescriptionError(Throwable throwable) {
        if (throwable instanceof DMException) {
            presenter.onError(((DMException) throwable).getErrorCode());
        } else {
            BaseLog.w(throwable.getMessage());
        }
    }
}
