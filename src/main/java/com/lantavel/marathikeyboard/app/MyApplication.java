/*
 * Sets up the shared ad manager once, when the application process starts.
 */
package com.lantavel.marathikeyboard.app;

import android.app.Application;

import com.lantavel.marathikeyboard.ads.AdManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.init(this);
    }
}
