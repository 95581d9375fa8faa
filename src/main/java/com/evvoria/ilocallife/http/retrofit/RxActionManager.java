/*
 * Contract for keeping RxJava Disposables under a key and cancelling them singly or together.
 */
package com.evvoria.ilocallife.http.retrofit;

import io.reactivex.disposables.Disposable;

/**
 * RxJava 事件管理类接口
 */


public interface RxActionManager<T> {
    void add(T key, Disposable disposable);
    void remove(T tag);
    void cancel(T tag);
    void cancelAll();
}
