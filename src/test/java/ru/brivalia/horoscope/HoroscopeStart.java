package ru.brivalia.horoscope;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as the README's start command does, and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.runServices();
        System.out.println(text(activity, R.id.zodiac_name_id));
        System.out.println(text(activity, R.id.zodiac_name_info_id));
        System.out.println(text(activity, R.id.zodiac_info_id));
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
