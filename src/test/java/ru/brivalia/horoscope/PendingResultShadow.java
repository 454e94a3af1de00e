package ru.brivalia.horoscope;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's part of Activity.createPendingResult, which Robolectric leaves returning null: a
 * broadcast PendingIntent for the request code whose receipt hands the result code and the
 * Intent to onActivityResult. One receiver a request code serves every PendingIntent made for it.
 */
@Implements(Activity.class)
public class PendingResultShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    private final Set<Integer> registered = new HashSet<>();

    @Implementation
    protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
        Context context = activity.getApplicationContext();
        String action = "pending-result:" + System.identityHashCode(activity) + ":" + requestCode;
        if (registered.add(requestCode)) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    callOnActivityResult(requestCode, getResultCode(), intent);
                }
            }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }
        Intent result = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, result, flags | PendingIntent.FLAG_MUTABLE);
    }
}
