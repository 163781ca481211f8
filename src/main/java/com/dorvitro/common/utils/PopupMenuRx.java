/*
 * Turns a PopupMenu's item clicks into an Observable of MenuItems. Subscribing installs a click
 * listener that wraps each item in a PopupMenuClickEvent. debounce keeps only the last click of a
 * burst, and flatMap unwraps the event back to its item. Registration runs on the main thread,
 * results are delivered there, and disposing the subscription removes the listener.
 */
package com.dorvitro.common.utils;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PopupMenuRx {
    public static Observable<MenuItem> menuItemClicks(PopupMenu menu) {
        // Example: clicks at 0 ms and 50 ms emit only the second item, once 100 ms pass with no
        // further click. debounce emits on its own scheduler, hence the final observeOn.
        return Observable.create(new PopupMenuClickSource(menu))
                .debounce(100, TimeUnit.MILLISECONDS)
                .flatMap(event -> toMenuItemObservable(event))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** 이벤트는 emit 되고 있으나 실제 이벤트 객체의 사용 목적이 없다 */
    private static ObservableSource toMenuItemObservable(final PopupMenuClickEvent event) {
        return Observable.just(event.getMenuItem());
    }

    private static class PopupMenuClickSource implements ObservableOnSubscribe<PopupMenuClickEvent> {
        private final PopupMenu menu;

        PopupMenuClickSource(PopupMenu menu) {
            this.menu = menu;
        }

        @Override
        public void subscribe(final ObservableEmitter<PopupMenuClickEvent> emitter) {
            PopupMenu.OnMenuItemClickListener listener = item -> emitItemClick(emitter, item);
            // A PopupMenu holds one click listener, so a second subscription replaces the first
            // one's listener.
            menu.setOnMenuItemClickListener(listener);
            emitter.setDisposable(new Disposable() {
                @Override
                public void dispose() {
                    menu.setOnMenuItemClickListener(null);
                }

                @Override
                public boolean isDisposed() {
                    return false;
                }
            });
        }

        private static boolean emitItemClick(ObservableEmitter emitter, MenuItem item) {
            if (!emitter.isDisposed()) {
                emitter.onNext(PopupMenuClickEvent.of(item));
            }
            // Returning false leaves the click unconsumed, so the menu's default item handling
            // still runs.
            return false;
        }
    }

    private static class PopupMenuClickEvent {
        private MenuItem menuItem;

        public static PopupMenuClickEvent of(MenuItem menuItem) {
            return new PopupMenuClickEvent(menuItem);
        }
        private PopupMenuClickEvent(final MenuItem menuItem) {
            this.menuItem = menuItem;
        }

        public MenuItem getMenuItem() {
            return menuItem;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PopupMenuClickEvent)) return false;
            final PopupMenuClickEvent other = (PopupMenuClickEvent) o;
            // Events are equal only when they wrap the very same MenuItem instance.
            if (other.getMenuItem() != this.getMenuItem()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return getMenuItem().hashCode();
        }

        @Override
        public String toString() {
            return "PopupMenuClickEvent{" +
                    "menuItem=" + getMenuItem() +
                    "}";
        }
    }
}
