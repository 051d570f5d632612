/*
 * Application subclass that keeps the application context in a static field from onCreate onward.
 * It tracks the activity most recently created or started through lifecycle callbacks and clears
 * that reference only when that same activity stops or is destroyed. getCurrentActivity therefore
 * returns null once the tracked activity has stopped, until another is created or started.
 */
package com.quadetec.android.quadetec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class QuadetecApplication extends Application {
    private static Context appContext;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before the callbacks are registered, so the static accessors work from
        // the first activity onward.
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                QuadetecApplication.this.currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                QuadetecApplication.this.currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The reference is cleared only if the stopping activity is still the tracked one,
                // because an activity being started usually replaces it before the old one stops.
                if (QuadetecApplication.this.currentActivity == activity) {
                    QuadetecApplication.this.currentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (QuadetecApplication.this.currentActivity == activity) {
                    QuadetecApplication.this.currentActivity = null;
                }
            }
        });
    }

    static Activity getCurrentActivity() {
        // Casts the stored context back to this class. Calling this before onCreate has run throws
        // NullPointerException.
        return ((QuadetecApplication) appContext).currentActivity;
    }

    static Context getAppContext() {
        return appContext;
    }
}
