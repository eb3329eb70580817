/*
 * Application subclass that stores itself in a static instance from its constructor and the
 * application context in a static field in onCreate, so other classes can reach both without
 * holding a Context.
 */
package com.Evdano;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;

public class BallsMain extends MultiDexApplication {

    public static Context context;

    private static  BallsMain  instance=null;

    public static BallsMain  getInstance(){
        return instance;
    }
    public BallsMain(){

        instance=this;
    }

    private GoogleAnalytics analytics = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
