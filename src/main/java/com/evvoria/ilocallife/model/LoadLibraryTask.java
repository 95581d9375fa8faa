package com.evvoria.ilocallife.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

/**
 * Loads the app's native libraries on the subscribing thread, emitting the progress in percent
 * after each one and 100 at the end. This build ships no native library.
 */
public class LoadLibraryTask extends Observable<Integer> {

    static final String[] LIBRARIES = {};

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        observer.onSubscribe(Disposables.empty());
        try {
            for (int i = 0; i < LIBRARIES.length; i++) {
                System.loadLibrary(LIBRARIES[i]);
                observer.onNext((i + 1) * 100 / LIBRARIES.length);
            }
            if (LIBRARIES.length == 0) {
                observer.onNext(100);
            }
        } catch (Throwable e) {
            observer.onError(e);
            return;
        }
        observer.onComplete();
    }
}
