/*
 * Tracks whether any activity of the app is between onStart and onStop by counting started
 * activities. init must be called with the Application before get returns anything but null; each
 * call replaces the singleton and registers the new instance for lifecycle callbacks. Only the
 * started and stopped callbacks change state.
 */
package com.evvoria.ilocallife.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's activities is showing. Started activities are counted through the
 * application's activity lifecycle callbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until init runs.
     */
    private static Foreground instance;

    private int started;

    public static void init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start seen by this instance, such as for an activity started before init.
        if (started > 0) started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
