/*
 * Every observer is wrapped, and all wrappers share one pending flag. The first wrapper to see a
 * new value clears the flag, so when several observers are registered only one of them is told.
 */
package com.common.android.iap.billing;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData whose value, once set or posted, reaches an observer once: an observer that
 * subscribes later, or a configuration change, does not see it again.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // compareAndSet makes the check and the clear one atomic step, so a single value can pass
        // through only one wrapper.
        super.observe(owner, t -> {
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(T t) {
        // Raised before super.setValue, which dispatches to observers synchronously on the main
        // thread, so the wrappers already see the flag set.
        mPending.set(true);
        super.setValue(t);
    }
}
