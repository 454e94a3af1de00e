/*
 * Robolectric tests of the popup menu behind the title bar's menu button. openMenu taps the button
 * and takes the list from the latest popup; clickItem opens the menu again, taps one item and
 * returns the Intent it started, which PersonalActivityTest also uses. The tests check the three
 * items and their targets, that a tap outside the list closes the menu, and how the exit result
 * passes from a child screen back to the main one.
 */
package ru.brivalia.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleMenuTest {

    /** BaseActivity's result code for "close everything". */
    private static final int CLOSE_APPLICATION = 100;

    @Test
    public void menuListsSettingsPersonalExitAndEachOpensItsScreenOrExits() throws Exception {
        Activity activity = AppHost.launch();
        ListView list = openMenu(activity);
        ListAdapter adapter = list.getAdapter();
        String[] items = {"Настройки", "Личный гороскоп", "Выход"};
        // The menu must hold exactly the three listed items, in this order.
        assertEquals(items.length, adapter.getCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], ((TextView) adapter.getView(i, null, list)).getText().toString());
        }

        assertEquals(SettingsActivity.class.getName(), clickItem(activity, 0).getComponent().getClassName());
        assertEquals(PersonalActivity.class.getName(), clickItem(activity, 1).getComponent().getClassName());
        // Exit starts no screen; it finishes the activity with the close result code.
        clickItem(activity, 2);
        assertTrue(activity.isFinishing());
        assertEquals(CLOSE_APPLICATION, shadowOf(activity).getResultCode());
    }

    @Test
    public void tapOutsideTheListClosesTheMenu() throws Exception {
        Activity activity = AppHost.launch();
        openMenu(activity);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Clicking the popup's content view, which holds the list, stands for a tap beside the
        // list.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void exitOnAChildScreenClosesTheScreenUnderItButAnOrderDoesNot() throws Exception {
        Activity main = AppHost.launch();
        Intent personal = clickItem(main, 1);
        PersonalActivity child = Robolectric.buildActivity(PersonalActivity.class, personal).setup().get();
        child.findViewById(R.id.personal_agree_id).performClick();
        child.findViewById(R.id.personal_button_order_id).performClick();
        // receiveResult hands the child's result code to the main screen as the system would; the
        // order's result must leave the main screen open.
        shadowOf(main).receiveResult(personal, shadowOf(child).getResultCode(), null);
        assertFalse(main.isFinishing());

        personal = clickItem(main, 1);
        child = Robolectric.buildActivity(PersonalActivity.class, personal).setup().get();
        // Exit on the child sets CLOSE_APPLICATION, so the main screen must finish once it
        // receives it.
        clickItem(child, 2);
        shadowOf(main).receiveResult(personal, shadowOf(child).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    /** Taps the title's menu button and returns the popup's list. */
    static ListView openMenu(Activity activity) {
        activity.findViewById(R.id.title_menu_id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.title_menu_list_id);
    }

    /** Taps the menu item at position and returns the screen it started, if any. */
    static Intent clickItem(Activity activity, int position) {
        ListView list = openMenu(activity);
        // The list's click listener gets the position and the adapter's id, with no row view.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Returns null when the item started no screen, as for Exit.
        return shadowOf(activity).getNextStartedActivity();
    }
}
