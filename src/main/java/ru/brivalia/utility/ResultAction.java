/*
 * Single-method callback that receives only an Intent, with no result code.
 */
package ru.brivalia.utility;

import android.content.Intent;

public interface ResultAction {
    void action(Intent data);
}
