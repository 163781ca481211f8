/*
 * Loads attach items from the ImageSource on the io scheduler and delivers the list, or the error,
 * to the AttachView on the main thread. Every load subscription goes into one CompositeDisposable.
 * dispose uses clear(), which drops pending results but leaves the container usable, so loadImages
 * still works afterwards.
 */
package com.dorvitro.messenger.ui.channel.image;

import com.dorvitro.messenger.data.view.AttachItem;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class AttachPresenter implements ImageContract.ImagePresenter {


    private ImageContract.AttachView view;
    private ImageContract.ImageSource source;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AttachPresenter(ImageContract.AttachView view, ImageContract.ImageSource source) {
        this.view = view;
        this.source = source;
    }

    @Override
    public void loadImages() {
       // Each call starts a new load that ends in onItemsLoaded or onError, unless dispose comes
       // first.
       disposables.add(source.loadAttachItems()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onLoaded, this::onLoadError));
    }

    @Override
    public void dispose() {
        disposables.clear();
    }

    private void onLoaded(List<AttachItem> attachItems) {
        view.onItemsLoaded(attachItems);
    }

    /**
     * Errors are logged as warnings before the view shows its message.
     */
    private void onLoadError(Throwable throwable) {
        BaseLog.w(throwable);
        view.onError(throwable);
    }
}
