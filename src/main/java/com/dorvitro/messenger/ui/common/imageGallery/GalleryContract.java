/*
 * Declares the three roles of the image gallery screen. A presenter loads and filters items, a
 * view shows items and folders, and a repository reads items through a ContentResolver.
 */
package com.dorvitro.messenger.ui.common.imageGallery;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dorvitro.messenger.data.view.AttachFolder;
import com.dorvitro.messenger.data.view.AttachItem;

import io.reactivex.Single;

import java.util.List;

/**
 * 갤러리 화면의 Presenter, View, Repository 계약을 정의한다.
 */
public class GalleryContract {

    /**
     * Extends LifecycleObserver, so an owner that registers it gets dispose called on ON_DESTROY.
     */
    interface GalleryPresenter extends LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void dispose();

        void selectFolder(boolean isSameAllFolder, String title);

        /**
         * Resolves selected ids against the presenter's loaded items.
         */
        List<AttachItem> getSelectedItems(List<Long> selectedIds);

        void loadItems(ContentResolver resolver);
    }

    interface GalleryView {
        void onItemsLoaded(List<AttachItem> items);

        void onFolderChanged(String title, List<AttachItem> attachItems);

        void onError(Throwable throwable);

        /**
         * size is the total number of loaded items, used for the all entry.
         */
        void showFolders(List<AttachFolder> folders, int size);
    }

    interface AttachRepository {
        @NonNull
        Single<List<AttachItem>> loadAttachItems(ContentResolver resolver);
    }

}
