/*
 * Robolectric tests for the saved-customers list. Before each test the main screen is launched,
 * three customers are inserted through MainActivity's static database helper, and the intent sent
 * by the setting menu item is captured so ItemsActivity can be built from it as often as needed.
 * Rows are read back by binding every adapter position to a fresh view, so checks do not depend on
 * which rows are on screen. Drag and swipe results are asserted after the screen stops, through a
 * new instance that reloads the list, and the database is closed after every test.
 */
package com.alronix.token_pln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alronix.SQLite.Item;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saved customers screen: pick, reorder by drag, remove by swipe. */
@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {
    /**
     * Kept alive for the whole test so ItemsActivity's result can be delivered back to it.
     */
    private MainActivity main;
    /**
     * Reused both to open each ItemsActivity instance and as the request intent when a result is
     * handed back.
     */
    private Intent openItems;

    @Before
    public void saveCustomers() {
        main = AppTest.launch().get();
        // Insertion order becomes the list's starting order, so this customer is first.
        save("111111111111", "11111111111", "Ani", "R1", "900");
        save("222222222222", "22222222222", "Budi", "R1", "1300");
        save("333333333333", "33333333333", "Citra", "R2", "3500");
        shadowOf(main).clickMenuItem(R.id.setting);
        openItems = shadowOf(main).getNextStartedActivity();
    }

    @After
    public void closeDatabase() {
        MainActivity.mDbHelper.closeConnection();
    }

    private static void save(String idPel, String noMeter, String nama, String tarif, String daya) {
        Item item = new Item();
        item.setIdPel(idPel);
        item.setNoMeter(noMeter);
        item.setNama(nama);
        // Tariff and power are stored together as one string, for example R1/900.
        item.setTarifDaya(tarif + "/" + daya);
        MainActivity.mDbHelper.insertItemRecord(item);
    }

    private ActivityController<ItemsActivity> open() {
        // setup runs create, start and resume, so the list is already filled when this returns.
        return Robolectric.buildActivity(ItemsActivity.class, openItems).setup();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing a null convertView inflates a row for every position, including rows off
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            // Each entry reads as the name line, a pipe, then the note line.
            rows.add(((TextView) row.findViewById(R.id.item_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.item_note)).getText());
        }
        return rows;
    }

    @Test
    public void listsCustomersInOrderAndTapFillsTheMainBox() {
        ItemsActivity items = open().get();
        ListView list = items.getListView();
        assertEquals(Arrays.asList(
                "Ani: 11111111111 | 111111111111/11111111111: R1/900",
                "Budi: 22222222222 | 222222222222/22222222222: R1/1300",
                "Citra: 33333333333 | 333333333333/33333333333: R2/3500"), rows(list));
        // Suggestions, saving and the list each close their cursor.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            // CloseGuard may report other resources too; only reports that mention Cursor fail the
            // test.
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }

        // Clicking the second row returns RESULT_OK with that customer's ID and meter number as a
        // string list, ID first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());
        Intent result = shadowOf(items).getResultIntent();
        assertEquals(Arrays.asList("222222222222", "22222222222"),
                result.getStringArrayListExtra(MainActivity.PUBLIC_STATIC_STRING_IDENTIFIER));
        AutoCompleteTextView box = main.findViewById(R.id.edit_id);
        // With the mode switch in its starting on state, the returned ID fills the box. Switching
        // it off makes the same result fill in the meter number instead.
        shadowOf(main).receiveResult(openItems, Activity.RESULT_OK, result);
        assertEquals("222222222222", box.getText().toString());

        ((Switch) main.findViewById(R.id.s_input)).setChecked(false);
        shadowOf(main).receiveResult(openItems, Activity.RESULT_OK, result);
        assertEquals("22222222222", box.getText().toString());
    }

    @Test
    public void dragOrderIsSavedWhenTheScreenStops() {
        ActivityController<ItemsActivity> controller = open();
        ((DragSortListView) controller.get().getListView()).moveItem(0, 2);
        // Stopping this instance saves the new order; the next open reads it back from the
        // database.
        controller.pause().stop();

        List<String> rows = rows(open().get().getListView());
        // split(":")[0] keeps just the name in front of the first colon.
        assertEquals(Arrays.asList("Budi", "Citra", "Ani"),
                Arrays.asList(rows.get(0).split(":")[0], rows.get(1).split(":")[0], rows.get(2).split(":")[0]));
    }

    @Test
    public void swipedCustomerIsDeleted() {
        ActivityController<ItemsActivity> controller = open();
        ListView list = controller.get().getListView();
        int[] screen = new int[2];
        list.getLocationOnScreen(screen);
        View row = list.getChildAt(1);
        // Vertical centre of the second row in screen coordinates, so the events dispatched to the
        // window land on that row.
        int y = screen[1] + row.getTop() + row.getHeight() / 2;
        View window = controller.get().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The gesture starts near the left edge and moves right in 100 px steps to 310 px, which
        // is enough for the list to remove the row.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 100; x <= 300; x += 100) {
            // Event times grow with x: 10, 20 and 30 ms after the down event, then the up event at
            // 40 ms.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 310, y, 0));
        // The remove animation re-posts itself until its time is up: move the clock along as it runs.
        for (int i = 0; i < 100; i++) {
            // SystemClock.sleep moves the test clock on by 10 ms, so 100 rounds give the animation
            // one second.
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.pause().stop();

        // Removing the middle row leaves two records, and the third customer moves up to second
        // place.
        assertEquals(2, MainActivity.mDbHelper.getAllItemRecords().size());
        List<String> rows = rows(open().get().getListView());
        assertEquals(2, rows.size());
        assertEquals("Citra", rows.get(1).split(":")[0]);
    }
}
