/*
 * Loads gallery items from the repository on an IO thread and hands them to the view on the main
 * thread, keeping the latest list in attachItems. Each successful load also builds folder
 * summaries on the computation scheduler and delivers them to showFolders. selectFolder and
 * getSelectedItems read only the stored list, so they reflect the last completed load. All
 * subscriptions go into one CompositeDisposable that dispose ends for good.
 */
package com.dorvitro.messenger.ui.common.imageGallery;

import android.content.ContentResolver;

import androidx.annotation.NonNull;

import com.dorvitro.messenger.data.view.AttachFolder;
import com.dorvitro.messenger.data.view.AttachItem;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGalleryPresenter implements GalleryContract.GalleryPresenter {
    
    private final GalleryContract.AttachRepository repository;
    private final GalleryContract.GalleryView view;
    private List<AttachItem> attachItems = new ArrayList<>();
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    
    
    public ImageGalleryPresenter(
            @NonNull GalleryContract.GalleryView view,
            @NonNull GalleryContract.AttachRepository repository) {
        this.view = view;
        this.repository = repository;
    }
    
    @Override
    public void loadItems(ContentResolver resolver) {
        // doOnSuccess starts the folder summary before onItemsReceived stores the list. The folder
        // result is posted to the main thread afterwards, so deliverFolders already sees the new
        // attachItems size.
        Disposable b = repository.loadAttachItems(resolver)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(this::loadFolderSummaries)
                .subscribe(this::onItemsReceived, view::onError);
        disposables.add(b);
    }
    
    private void loadFolderSummaries(List<AttachItem> items) {
        Disposable b = buildFolderList(items)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::deliverFolders, BaseLog::w);
        disposables.add(b);
    }
    
    private void deliverFolders(List<AttachFolder> folders) {
        view.showFolders(folders, attachItems.size());
    }
    
    private void onItemsReceived(List<AttachItem> items) {
        attachItems = items;
        view.onItemsLoaded(items);
    }
    
    @NonNull
    private Single<List<AttachFolder>> buildFolderList(List<AttachItem> items) {
        // A cold Observable over the same list, iterated again for every folder built from it.
        Observable<AttachItem> allItems = Observable.fromIterable(items);
        // distinct keeps the first item of each folder path in list order. Paths A, B, A give
        // folders A and B, with A counting 2.
        return Observable.fromIterable(items)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .distinct(AttachItem::getFolderPath)
                .map(item -> buildFolder(allItems, item))
                .toList();
    }
    
    private AttachFolder buildFolder(Observable<AttachItem> allItems, AttachItem item) {
        return summarizeFolder(allItems.filter(currentItem -> isSameFolder(item, currentItem)));
    }
    
    /**
     * 동일한 폴더의 attaches 정보를 산출한다.
     *
     * @param attachItems 동일한 폴더의 아이템
     *
     * @return 산출된 attach folder
     */
    private AttachFolder summarizeFolder(Observable<AttachItem> attachItems) {
        // The filtered stream always holds at least the item that introduced the folder, so
        // blockingFirst has an element. blockingFirst, count and any each iterate the list again
        // on the computation thread. Modified dates are compared to a seconds timestamp: with a
        // clock of 1,000,000 s the threshold is 999,820, and any later item marks the folder
        // recent.
        final long threeMinutes = 180;
        final long threeMinutesAgo = System.currentTimeMillis() / 1000L - threeMinutes;
        AttachItem firstItem = attachItems.blockingFirst();
        
        long fileCount = attachItems.count().blockingGet();
        boolean containsRecent = attachItems.any(item -> isModifiedAfter(threeMinutesAgo, item)).blockingGet();
        
        return new AttachFolder(firstItem.getFolderPath(), firstItem.getFolderName(), fileCount, containsRecent);
    }
    
    @Override
    public void selectFolder(boolean isSameAllFolder, String title) {
        // The all choice passes the stored list itself. Other folders are matched by name, so
        // same-named folders in different paths are merged.
        view.onFolderChanged(title, isSameAllFolder ? attachItems : getItemsInFolder(title));
    }
    
    /**
     * 선택된 id에 해당하는 아이템만 필터링 한다.
     *
     * @return 선택된 아이템 리스트
     */
    @Override
    public List<AttachItem> getSelectedItems(List<Long> selectedIds) {
        
        // Output follows the order of selectedIds, and an id listed twice appears twice. Unboxing
        // a null id throws; the catch then returns the items collected up to that point.
        List<AttachItem> selectedItems = new ArrayList<>();
        try {
            for (Long id : selectedIds) {
                
                long temp = id;
                
                for (AttachItem attachItem : attachItems) {
                    if (temp == attachItem.getId()) {
                        selectedItems.add(attachItem);
                    }
                }
            }
        } catch (NullPointerException e) {
            BaseLog.w(e);
        }
        
        return selectedItems;
    }
    
    @Override
    public void dispose() {
        // After dispose, anything added to the CompositeDisposable is disposed at once, so later
        // loads deliver nothing.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
    
    private static boolean isSameFolder(AttachItem selectedItem, AttachItem newItem) {
        return newItem.getFolderPath().equals(selectedItem.getFolderPath());
    }
    
    private static boolean isModifiedAfter(long seconds, AttachItem item) {
        // Strictly greater: an item modified exactly at the threshold does not count as recent.
        return item.getModifiedDate() > seconds;
    }
    
    private List<AttachItem> getItemsInFolder(String folderName) {
        // Before any load completes this is the initial empty list, so the result is empty too.
        if (attachItems == null)
            return Collections.emptyList();
        
        List<AttachItem> resultList = new ArrayList<>();
        
        for (AttachItem attachItem : attachItems) {
            if (attachItem.getFolderName().equals(folderName)) {
                resultList.add(attachItem);
            }
        }
        return resultList;
    }
}
