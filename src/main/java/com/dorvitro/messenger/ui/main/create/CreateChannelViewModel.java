package com.dorvitro.messenger.ui.main.create;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.entity.Channel;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;

/**
 * The new-channel form of create_channel_activity, as its binding (CreateBindingImpl) reads it.
 * The first field (description, with its clear icon) is the channel title, which Done needs; the
 * second (name, with its delete icon) is the channel description. title and subtitle are the two
 * field labels. Done creates the group channel in the member's organization (the tenant) with the
 * member alone in it.
 */
public class CreateChannelViewModel extends ViewModel {

    private final MutableLiveData<String> title = new MutableLiveData<>();
    private final MutableLiveData<String> subtitle = new MutableLiveData<>();
    private final MutableLiveData<String> description = new MutableLiveData<>("");
    private final MutableLiveData<String> name = new MutableLiveData<>("");
    private final MutableLiveData<Channel> createdChannel = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();

    private final ChannelRepository channelRepository;
    private final String orgId;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean creating;

    private CreateChannelViewModel(ChannelRepository channelRepository, String orgId, String titleLabel, String descriptionLabel) {
        this.channelRepository = channelRepository;
        this.orgId = orgId;
        title.setValue(titleLabel);
        subtitle.setValue(descriptionLabel);
    }

    public MutableLiveData<String> getTitle() {
        return title;
    }

    public MutableLiveData<String> getSubtitle() {
        return subtitle;
    }

    public MutableLiveData<String> getDescription() {
        return description;
    }

    public MutableLiveData<String> getName() {
        return name;
    }

    public LiveData<Channel> getCreatedChannel() {
        return createdChannel;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    /**
     * The watcher calls this for every edit; an unchanged value is not set again, so the field's
     * own text is not rewritten while typing.
     */
    public void updateDescription(String text) {
        if (!text.equals(description.getValue())) {
            description.setValue(text);
        }
    }

    public void updateName(String text) {
        if (!text.equals(name.getValue())) {
            name.setValue(text);
        }
    }

    public void onClearClick() {
        description.setValue("");
    }

    public void onDeleteClick() {
        name.setValue("");
    }

    /**
     * One request at a time; a title of blanks only is not sent.
     */
    public void onSaveClick() {
        String channelTitle = description.getValue() == null ? "" : description.getValue().trim();
        if (creating || channelTitle.isEmpty()) {
            return;
        }
        creating = true;
        String channelDescription = name.getValue() == null ? "" : name.getValue().trim();
        disposables.add(channelRepository.createChannel(orgId, channelTitle, channelDescription, Collections.emptyList())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> creating = false)
                .subscribe(createdChannel::setValue, this::onError));
    }

    private void onError(Throwable throwable) {
        BaseLog.w(throwable);
        error.setValue(throwable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ChannelRepository channelRepository;
        private final String orgId;
        private final String titleLabel;
        private final String descriptionLabel;

        public Factory(ChannelRepository channelRepository, String orgId, String titleLabel, String descriptionLabel) {
            this.channelRepository = channelRepository;
            this.orgId = orgId;
            this.titleLabel = titleLabel;
            this.descriptionLabel = descriptionLabel;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new CreateChannelViewModel(channelRepository, orgId, titleLabel, descriptionLabel);
        }
    }
}
