/*
 * Robolectric tests of the main screen; each test launches it through AppHost's launcher intent.
 * They check the starting layout of the twelve-sign wheel, the daily request sent to
 * HoroscopeService, how the screen shows the service's reply or ignores bad requests, the info
 * arrow's toggle, and that the options menu inflates on the main and personal screens.
 * assertHoroscope and text are package-visible so the other test classes reuse them.
 */
package ru.brivalia.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.brivalia.horoscope.service.HoroscopeService;
import ru.brivalia.horoscope.view.WheelLayout;
import ru.brivalia.horoscope.view.WheelView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity's request code for the daily horoscope: ServiceCode.GET_HOROSCOPE_DAILY's ordinal. */
    private static final int DAILY_REQUEST = 0;

    @Test
    public void startShowsTitleMenuWheelOfTwelveSignsAndInfoPanel() throws Exception {
        Activity activity = AppHost.launch();

        assertTrue(activity.findViewById(R.id.title_menu_id).isShown());
        WheelLayout wheel = activity.findViewById(R.id.zodiac_wheel_layout_id);
        assertEquals(12, wheel.getChildCount());
        for (int i = 0; i < wheel.getChildCount(); i++) {
            assertTrue(wheel.getChildAt(i) instanceof WheelView);
        }
        assertTrue(activity.findViewById(R.id.zodiac_info_panel_id).isShown());
        // The top sign sits 100 px below the wheel's own top padding, wherever the wheel lies.
        View top = activity.findViewById(R.id.zodiac_oven_id);
        // A wheel with a nonzero top proves the next check measures the sign within the wheel's
        // own coordinates, not from the screen's edge.
        assertTrue(wheel.getTop() > 0);
        // The sign's centre is its top and bottom halved with integer division, so the delta of 1
        // absorbs the rounding on an odd height.
        assertEquals(wheel.getPaddingTop() + 100, (top.getTop() + top.getBottom()) / 2, 1);
    }

    @Test
    public void firstSignIsShownAndItsHoroscopeAskedOfTheService() throws Exception {
        Activity activity = AppHost.launch();

        assertEquals("Овен", text(activity, R.id.zodiac_name_id));
        // launch does not run services, so the request queued at start is still the first one
        // waiting.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HoroscopeService.class.getName(), request.getComponent().getClassName());
        assertEquals(HoroscopeService.Commands.GET_HOROSCOPE_DAILY.name(), request.getAction());
        assertEquals("OVEN", request.getStringExtra(HoroscopeService.Parameters.ZODIAC_NAME.name()));
        // The service replies through this PendingIntent, so a request without one could never
        // reach the screen.
        assertNotNull(request.getParcelableExtra(HoroscopeService.Parameters.QUERY_PENDING.name()));
    }

    @Test
    public void serviceReplyShowsTheSignsNameInfoAndHoroscopeAsHtml() throws Exception {
        Activity activity = AppHost.launch();
        // runServices runs the queued daily request and then idles the main looper, so the reply
        // reaches onActivityResult before the checks.
        AppHost.runServices();

        assertHoroscope(activity, HoroscopeService.Zodiacs.OVEN);
        // No '<' left in the text shows that the markup was rendered, not printed raw.
        assertFalse(text(activity, R.id.zodiac_info_id).contains("<"));
    }

    @Test
    public void unknownCommandIsIgnoredAndUnknownSignIsAFailure() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.runServices();
        // Captured after the first reply, to show below that a failed request leaves it untouched.
        String nameInfo = text(activity, R.id.zodiac_name_info_id);

        Intent intent = new Intent(activity, HoroscopeService.class);
        // This action is not one the service handles, so after running it the screen must still
        // show the OVEN horoscope.
        intent.setAction("GET_HOROSCOPE_WEEKLY");
        intent.putExtra(HoroscopeService.Parameters.ZODIAC_NAME.name(), "ZMEENOSEC");
        intent.putExtra(HoroscopeService.Parameters.QUERY_PENDING.name(),
                activity.createPendingResult(DAILY_REQUEST, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
        activity.startService(intent);
        AppHost.runServices();
        assertHoroscope(activity, HoroscopeService.Zodiacs.OVEN);

        // The same intent with a valid action now fails only on the unknown sign name.
        intent.setAction(HoroscopeService.Commands.GET_HOROSCOPE_DAILY.name());
        activity.startService(intent);
        AppHost.runServices();

        // The failure clears the horoscope text but keeps the sign's name info from the earlier
        // reply.
        assertEquals("", text(activity, R.id.zodiac_info_id));
        assertEquals(nameInfo, text(activity, R.id.zodiac_name_info_id));
    }

    @Test
    public void arrowExpandsTheInfoPanelAndBringsItBack() throws Exception {
        Activity activity = AppHost.launch();
        View arrow = activity.findViewById(R.id.zodiac_info_arrow_id);
        View panel = activity.findViewById(R.id.zodiac_info_panel_id);
        // The starting height is saved so the second tap can be checked to restore it exactly.
        int height = panel.getLayoutParams().height;

        arrow.performClick();
        assertTrue(arrow.isSelected());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.getLayoutParams().height);

        arrow.performClick();
        assertFalse(arrow.isSelected());
        assertEquals(height, panel.getLayoutParams().height);
    }

    @Test
    public void optionsMenuInflatesOnMainAndPersonal() throws Exception {
        Activity[] screens = {AppHost.launch(), Robolectric.buildActivity(PersonalActivity.class).setup().get()};
        for (Activity activity : screens) {
            // A PopupMenu only supplies an empty Menu to inflate into; it is never shown.
            PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
            assertTrue(activity.onCreateOptionsMenu(popup.getMenu()));
        }
    }

    /**
     * Expected texts come from both string arrays indexed by the sign's ordinal, so the arrays
     * must follow the order of Zodiacs.
     */
    static void assertHoroscope(Activity activity, HoroscopeService.Zodiacs zodiac) {
        String[] nameInfo = activity.getResources().getStringArray(R.array.zodiac_name_info_array);
        String[] info = activity.getResources().getStringArray(R.array.zodiac_info_array);
        assertEquals(Html.fromHtml(nameInfo[zodiac.ordinal()]).toString(), text(activity, R.id.zodiac_name_info_id));
        assertEquals(Html.fromHtml(info[zodiac.ordinal()]).toString(), text(activity, R.id.zodiac_info_id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
