/*
 * Robolectric tests of the zodiac wheel's touch handling, drawing and snap sound. drag works out
 * the wheel's centre and radius from the Oven and Vezy sign centres, then sends a down event,
 * moves and an up event along that circle through the decor view, idling the looper after each.
 * The tests check which sign ends up named at the top and asked of the service, that a wheel built
 * in code draws, and that the snap sound follows the SOUND_ENABLE setting.
 */
package ru.brivalia.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.brivalia.horoscope.service.HoroscopeService;
import ru.brivalia.horoscope.view.WheelLayout;
import ru.brivalia.horoscope.view.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {

    @Test
    public void draggingASignTurnsTheWheelAndShowsTheSignNowAtTheTop() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.runServices();

        // Four steps of 0.15 rad turn the wheel 0.6 rad clockwise, a little over one twelfth of a
        // turn (about 0.52 rad), so the snap brings Rybi to the top.
        drag(activity, 4);
        AppHost.runServices();

        assertEquals("Рыбы", MainActivityTest.text(activity, R.id.zodiac_name_id));
        MainActivityTest.assertHoroscope(activity, HoroscopeService.Zodiacs.RYBI);
    }

    @Test
    public void theSignDraggedToTheTopIsShownWhenTheWheelHasAnOffset() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.runServices();
        ((WheelLayout) activity.findViewById(R.id.zodiac_wheel_layout_id)).setCurrentOffset(3);
        // Idling lets pending main-thread work run, so drag measures the signs where they now sit.
        shadowOf(Looper.getMainLooper()).idle();

        // Thirty steps are 4.5 rad, about 258 degrees, so the finger crosses most of the circle
        // before lifting.
        drag(activity, 30);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("OVEN", request.getStringExtra(HoroscopeService.Parameters.ZODIAC_NAME.name()));
    }

    @Test
    public void aWheelMadeInCodeDraws() {
        WheelLayout wheel = new WheelLayout(RuntimeEnvironment.getApplication());
        wheel.addView(new WheelView(RuntimeEnvironment.getApplication()));
        // layout sets 400 by 400 bounds without a measure pass; the test passes if draw throws
        // nothing.
        wheel.layout(0, 0, 400, 400);
        wheel.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void snapPlaysTheSoundUnlessTheSettingTurnedItOff() throws Exception {
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Registers the raw change sound's resource URI with a 200 ms duration and no preparation
        // delay, so the shadow player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ru.brivalia.horoscope/" + R.raw.change),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // The listener keeps the shadow of the player the app creates; a one-element array lets
        // the anonymous class store it.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        Activity activity = AppHost.launch();

        drag(activity, 4);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        CompoundButton sound = settings.get().findViewById(R.id.settings_sound_id);
        assertTrue(sound.isChecked());
        sound.performClick();
        // The first settings screen is torn down so the next one must read the stored value rather
        // than keep the switch's state.
        settings.pause().stop().destroy();
        sound = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_sound_id);
        assertFalse(sound.isChecked());

        // Marking the player paused means a new start would set STARTED; still PAUSED after the
        // drag proves no sound was played.
        player[0].setState(ShadowMediaPlayer.State.PAUSED);
        drag(activity, 4);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
    }

    /**
     * A finger on the Oven sign, moved clockwise round the wheel in steps of 0.15 rad and lifted
     * at the last, with a frame between the events as on a device.
     */
    static void drag(Activity activity, int steps) {
        int[] sign = centre(activity.findViewById(R.id.zodiac_oven_id));
        int[] opposite = centre(activity.findViewById(R.id.zodiac_vezy_id));
        // Oven and Vezy sit on opposite sides, so the midpoint of their centres is the wheel's
        // centre and either one's distance from it is the radius.
        double cx = (sign[0] + opposite[0]) / 2.0;
        double cy = (sign[1] + opposite[1]) / 2.0;
        double r = Math.hypot(sign[0] - cx, sign[1] - cy);
        // With x and the flipped y as atan2's arguments, the angle is measured clockwise from
        // straight up, so a sign at the top gives 0.
        double start = Math.atan2(sign[0] - cx, cy - sign[1]);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, sign[0], sign[1]);
        for (int i = 1; i <= steps; i++) {
            double a = start + 0.15 * i;
            // Each point lies on the same circle; only the last step is sent as ACTION_UP.
            touch(activity, down, i < steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    (float) (cx + r * Math.sin(a)), (float) (cy - r * Math.cos(a)));
        }
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        // Every event carries the same down time, which ties them into one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The screen location plus half the size gives the centre, with each half rounded down.
        return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }
}
