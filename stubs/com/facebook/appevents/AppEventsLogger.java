/*
 * Stand-in for the Facebook analytics SDK (com.facebook.android:facebook-core), which does not
 * resolve from the registry. It logs no app events: it only lets MainActivity.startFacebook run.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
