/*
 * Callback with the same parameters and int return as Service.onStartCommand.
 */
package ru.brivalia.utility;

import android.content.Intent;

public interface ServiceAction {
    int action(Intent intent, int flags, int startId);
}
