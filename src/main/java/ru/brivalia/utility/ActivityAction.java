/*
 * Callback that receives an Android result code with an Intent of data.
 */
package ru.brivalia.utility;

import android.content.Intent;

public interface ActivityAction {
    void action(int resultCode, Intent data);
}
