/*
 * LiveData that hands each value given to setValue to observers once. setValue raises a pending
 * flag, and the wrapper registered in observe clears it before forwarding, so only the first
 * wrapper to run receives the value.
 */
package com.dorvitro.messenger.ui;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 새 값이 설정될 때마다 관찰자에게 한 번만 전달하는 LiveData.
 * 여러 관찰자가 등록되어도 그중 하나만 변경을 전달받는다.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            BaseLog.d("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // compareAndSet lets exactly one wrapper consume each value; other observers, and
                // a re-delivery after a lifecycle restart, find the flag already false.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }
}
