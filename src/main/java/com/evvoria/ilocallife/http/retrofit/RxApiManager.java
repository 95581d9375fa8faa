/*
 * Keeps one shared map from caller tags to RxJava Disposables so work can be cancelled later by
 * tag. Cancelling disposes the entry and drops it, while removing only drops it.
 */
package com.evvoria.ilocallife.http.retrofit;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

/**
 * RxJava 事件管理类 实现类
 */


public class RxApiManager implements RxActionManager<Object> {

    private static RxApiManager sInstance;
    private ArrayMap<Object, Disposable> mDisposableMap;

    /**
     * Only this lazy accessor is synchronized; the map methods below are not.
     */
    public static synchronized RxApiManager get() {

        if (sInstance == null) {
            sInstance = new RxApiManager();
        }
        return sInstance;
    }

    private RxApiManager() {
        mDisposableMap = new ArrayMap<>();
    }
    @Override
    public void add(Object tag, Disposable disposable) {
        // Reusing a tag replaces the old Disposable without disposing it.
        mDisposableMap.put(tag, disposable);
    }
    @Override
    public void remove(Object tag) {
        if (mDisposableMap.isEmpty()) {
            return;
        }
        // Stops tracking only; the Disposable keeps running.
        mDisposableMap.remove(tag);
    }
    /**
     * Disposes every tracked entry, the same as cancelAll.
     */
    public void removeAll() {
        if (mDisposableMap.isEmpty()) {
            return;
        }
        // iterate over a copy, cancel() removes entries from the map
        for (Object tag : new ArrayList<>(mDisposableMap.keySet())) {
            cancel(tag);
        }
    }
    @Override
    public void cancel(Object tag) {

        if (mDisposableMap.isEmpty()) {
            return;
        }
        if (mDisposableMap.get(tag) == null) {
            return;
        }

        // An entry that is already disposed stays in the map until remove runs or its tag is
        // reused.
        if (!mDisposableMap.get(tag).isDisposed()) {
            mDisposableMap.get(tag).dispose();
            mDisposableMap.remove(tag);
        }
    }
    @Override
    public void cancelAll() {
        if (mDisposableMap.isEmpty()){
            return;
        }
        // iterate over a copy, cancel() removes entries from the map
        for (Object tag : new ArrayList<>(mDisposableMap.keySet())){
            cancel(tag);
        }
    }
}
