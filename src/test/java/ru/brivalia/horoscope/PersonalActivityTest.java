/*
 * Robolectric tests of the personal horoscope screen, opened with the Intent the main screen's
 * title menu starts. They check the birth-date spinner ranges, the chain from country to region to
 * city spinners against string-array resources, and the agreement toggle that enables the order
 * button. The helpers read a spinner's items by rendering each adapter row and taking its text.
 */
package ru.brivalia.horoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private static Activity open() throws Exception {
        Activity main = AppHost.launch();
        // Position 1 is the second menu item; building from the Intent it started gives the screen
        // the same extras as in the app.
        return Robolectric.buildActivity(PersonalActivity.class, TitleMenuTest.clickItem(main, 1)).setup().get();
    }

    @Test
    public void birthDateSpinnersRunFromTheFirstToTheLastDayMonthAndYear() throws Exception {
        Activity activity = open();
        assertArrayEquals(new String[] {"1", "31"}, ends(activity, R.id.personal_birth_day_id));
        assertEquals(12, items(activity, R.id.personal_birth_month_id).length);
        // Only the ends are checked: the years run from 1900 to 2015.
        assertArrayEquals(new String[] {"1900", "2015"}, ends(activity, R.id.personal_birth_year_id));
    }

    @Test
    public void countryFillsItsRegionsAndRegionFillsItsCities() throws Exception {
        Activity activity = open();
        // With country and region both at index 0, the regions of country 0 and the cities of its
        // region 0 are shown.
        assertArrayEquals(array(activity, R.array.region_0_array), items(activity, R.id.personal_region_id));
        assertArrayEquals(array(activity, R.array.city_0_0_array), items(activity, R.id.personal_city_id));

        // Choosing country 1 refills its regions and also resets the cities to that country's
        // region 0, here region_1 and city_1_0.
        select(activity, R.id.personal_country_id, 1);
        assertArrayEquals(array(activity, R.array.region_1_array), items(activity, R.id.personal_region_id));
        assertArrayEquals(array(activity, R.array.city_1_0_array), items(activity, R.id.personal_city_id));

        select(activity, R.id.personal_region_id, 1);
        assertArrayEquals(array(activity, R.array.city_1_1_array), items(activity, R.id.personal_city_id));
    }

    @Test
    public void agreementTapEnablesOrderASecondDisablesItAndOrderClosesTheScreen() throws Exception {
        Activity activity = open();
        View agree = activity.findViewById(R.id.personal_agree_id);
        View order = activity.findViewById(R.id.personal_button_order_id);
        assertFalse(order.isEnabled());

        agree.performClick();
        assertTrue(agree.isSelected());
        assertTrue(order.isEnabled());
        agree.performClick();
        assertFalse(order.isEnabled());

        // A third tap enables order again, and tapping order then finishes the screen.
        agree.performClick();
        order.performClick();
        assertTrue(activity.isFinishing());
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling runs the pending selection callback, so the dependent spinner is refilled before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] array(Activity activity, int id) {
        return activity.getResources().getStringArray(id);
    }

    private static String[] items(Activity activity, int id) {
        SpinnerAdapter adapter = ((Spinner) activity.findViewById(id)).getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            // Each row is inflated fresh with no recycled view or parent, and the cast requires it
            // to be a TextView.
            items[i] = ((TextView) adapter.getView(i, null, null)).getText().toString();
        }
        return items;
    }

    private static String[] ends(Activity activity, int id) {
        String[] items = items(activity, id);
        // Returns the first and last items; an empty spinner would throw here.
        return new String[] {items[0], items[items.length - 1]};
    }
}
