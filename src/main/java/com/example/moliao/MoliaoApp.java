/*
 * Process entry point that fills the static context and the activity tracker that the rest of the
 * app reads.
 */
package com.example.moliao;

import android.app.Application;

import common.AppContext;
import common.ContextHolder;

/**
 * Application class: publishes itself as AppContext.context and tracks the top activity for
 * ContextHolder.
 */
public class MoliaoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that AppContext.getString and ToastHelper work from any code that runs
        // after onCreate.
        AppContext.context = this;
        registerActivityLifecycleCallbacks(new ContextHolder());
    }
}
