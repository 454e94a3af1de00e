/*
 * Stand-in for the Facebook analytics SDK (com.facebook.android:facebook-core), which does not
 * resolve from the registry. It sends nothing anywhere: it only lets MainActivity.startFacebook run.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
