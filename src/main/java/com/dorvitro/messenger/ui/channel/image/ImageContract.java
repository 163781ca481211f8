/*
 * Ties the picker pieces together: an ImageSource produces the item list as a Single, the
 * ImagePresenter drives loading and disposal, and the AttachView receives the list or the error.
 */
package com.dorvitro.messenger.ui.channel.image;

import com.dorvitro.messenger.data.view.AttachItem;

import io.reactivex.Single;

import java.util.List;

public interface ImageContract {

    interface ImageSource {

        Single<List<AttachItem>> loadAttachItems();
    }

    interface ImagePresenter {

        void loadImages();

        void dispose();
    }

    interface AttachView {

        void onItemsLoaded(List<AttachItem> items);

        void onError(Throwable error);
    }

}
