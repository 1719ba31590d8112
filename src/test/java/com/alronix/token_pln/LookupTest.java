/*
 * Robolectric tests for the main screen's look-up flow. A Get info press loads the prepaid page
 * into webview1. finishPage then fires the app's own WebView client, and the javascript: URL the
 * app injects is run in HtmlUnit by PlnPages, together with the app's js/script.js asset, against
 * local stub pages. The recorded bridge calls are replayed on the objects the app registered with
 * the WebView. The main looper is then advanced so the resulting screen can be checked. The
 * database held in MainActivity's static field is closed after each test.
 */
package com.alronix.token_pln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.alronix.SQLite.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Main screen: look-up through the utility's pages (stubs/pln run in HtmlUnit), tabs, share, name. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    /**
     * The page the app loads for every ID or meter look-up; lookUp checks that it was requested
     * before going on.
     */
    private static final String PREPAID = "https://layanan.pln.co.id/InfoPrepaid.html";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;

    @Before
    public void start() {
        controller = AppTest.launch();
        main = controller.get();
        // Tests drive this WebView by hand, because the shadow WebView does not load pages or run
        // scripts itself.
        web = main.findViewById(R.id.webview1);
    }

    @After
    public void closeDatabase() {
        MainActivity.mDbHelper.closeConnection();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of the paused clock, long enough
        // for UI updates posted from the bridge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page that webview1 loads last finishes loading, through the WebView's own client. */
    private void finishPage() {
        // Replays the start and finish callbacks for the last requested URL; this is how the app
        // learns that the load happened.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private void press(String number) {
        ((AutoCompleteTextView) main.findViewById(R.id.edit_id)).setText(number);
        main.findViewById(R.id.btn_get_info).performClick();
    }

    /** Presses Get info, lets the page finish, runs what the app injects and hands the result back. */
    private String lookUp(String number, boolean answers) throws Exception {
        press(number);
        // Right after the press, the prepaid page must be requested and the progress dialog must
        // be up.
        assertEquals(PREPAID, shadowOf(web).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        finishPage();
        // The finish callback makes the app load a javascript: URL, and that last URL holds the
        // call it injects.
        String run = shadowOf(web).getLastLoadedUrl();
        try (InputStream script = main.getAssets().open("js/script.js")) {
            // The asset script runs first, then the injected call without its javascript: prefix,
            // because PlnPages runs the scripts in the order given.
            hand(PlnPages.run(PREPAID, answers, new String(script.readAllBytes(), StandardCharsets.UTF_8),
                    run.substring("javascript:".length())));
        }
        // Replaying the bridge calls must close the progress dialog.
        assertFalse(progress.isShowing());
        return run;
    }

    /** Calls the app's bridge objects as the WebView does: only methods marked @JavascriptInterface. */
    private void hand(List<String> calls) throws Exception {
        for (String call : calls) {
            // Splits at the first colon only, so an argument that contains colons stays whole.
            String[] parts = call.split(":", 2);
            // showHTML goes to the HTMLOUT bridge; every other method goes to the Android bridge.
            Object bridge = shadowOf(web).getJavascriptInterface(parts[0].equals("showHTML") ? "HTMLOUT" : "Android");
            // invalidData and timeout take no argument; setData and showHTML receive the text
            // after the colon.
            boolean withText = !parts[0].equals("invalidData") && !parts[0].equals("timeout");
            Method method = withText ? bridge.getClass().getMethod(parts[0], String.class)
                    : bridge.getClass().getMethod(parts[0]);
            // Fails when the method lacks the annotation, since a real WebView would not expose
            // such a method to the page.
            assertNotNull(method.getAnnotation(JavascriptInterface.class));
            // Allows the call when the bridge object's class is not public.
            method.setAccessible(true);
            method.invoke(bridge, withText ? new Object[] {parts[1]} : new Object[0]);
        }
        // Lets the UI work posted by the bridge run before the caller asserts.
        idle();
    }

    private ExpandableListView history(int tab) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>. Tab 0 holds purchases with an amount and tab 1 those without one.
        return (ExpandableListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.listView);
    }

    private static String child(ExpandableListAdapter adapter, int group, int child) {
        // Binds a fresh child row and joins its two texts, for example "kWh: 32.60".
        View row = adapter.getChildView(group, child, false, null, null);
        return ((TextView) row.findViewById(R.id.textView1)).getText() + ": "
                + ((TextView) row.findViewById(R.id.textView2)).getText();
    }

    @Test
    public void lookUpByIdShowsAndSavesTheCustomer() throws Exception {
        // A look-up by ID passes the mode 'id'. The result fills the four fields, and the message
        // line shows the share hint.
        assertEquals("javascript:runSetDataPrepaid('512345678901','id')", lookUp("512345678901", true));
        assertEquals("512345678901", text(R.id.tv11));
        assertEquals("14123456789", text(R.id.tv21));
        assertEquals("BUDI SANTOSO", text(R.id.tv31));
        assertEquals("R1/1300", text(R.id.tv41));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_4).getVisibility());
        assertEquals(main.getString(R.string.clickShare), text(R.id.textMsg));

        lookUp("523456789012", true);
        assertEquals("SITI AMINAH", text(R.id.tv31));
        lookUp("512345678901", true);
        // Two different customers plus a repeat of the first leave two saved records, so a
        // repeated customer is not stored twice.
        assertEquals(2, MainActivity.mDbHelper.getAllItemRecords().size());
    }

    @Test
    public void lookUpByMeterNumber() throws Exception {
        ((Switch) main.findViewById(R.id.s_input)).setChecked(false);
        AutoCompleteTextView box = main.findViewById(R.id.edit_id);
        assertEquals("No Meter", box.getHint().toString());
        // Meter mode changes the hint and caps the box at 11 characters through its first input
        // filter.
        assertEquals(11, ((InputFilter.LengthFilter) box.getFilters()[0]).getMax());

        // A meter look-up passes the mode 'no' and still shows the customer's ID in the first
        // field.
        assertEquals("javascript:runSetDataPrepaid('32234567890','no')", lookUp("32234567890", true));
        assertEquals("523456789012", text(R.id.tv11));
        assertEquals("SITI AMINAH", text(R.id.tv31));
    }

    @Test
    public void boxSuggestsSavedIdsOrMeterNumbersByMode() {
        Item item = new Item();
        item.setIdPel("512345678901");
        item.setNoMeter("14123456789");
        MainActivity.mDbHelper.insertItemRecord(item);
        Switch mode = main.findViewById(R.id.s_input);
        AutoCompleteTextView box = main.findViewById(R.id.edit_id);
        mode.setChecked(false);
        // Suggestions follow the switch: meter numbers when it is off, IDs when it is on.
        assertEquals("14123456789", box.getAdapter().getItem(0));
        mode.setChecked(true);
        assertEquals("512345678901", box.getAdapter().getItem(0));

        // Once the only record is deleted, toggling the mode reloads the suggestions and finds
        // none.
        MainActivity.mDbHelper.deleteItemRecord(MainActivity.mDbHelper.getAllItemRecords().get(0));
        mode.setChecked(false);
        assertEquals(0, box.getAdapter().getCount());
    }

    @Test
    public void historyTabsListPurchasesWithAndWithoutAmounts() throws Exception {
        lookUp("512345678901", true);
        TabHost tabs = main.findViewById(R.id.tabhost);
        // The second tab is shown only when this customer has purchases without an amount.
        assertEquals(View.VISIBLE, tabs.getTabWidget().getChildAt(1).getVisibility());
        ExpandableListView his1 = history(0);
        ExpandableListAdapter paid = his1.getExpandableListAdapter();
        assertEquals(2, paid.getGroupCount());
        assertEquals("Tanggal: 12-11-2026 10:15 Rp 50,000", paid.getGroup(0).toString());
        assertEquals("Tanggal: 01-12-2026 19:40 Rp 100,000", paid.getGroup(1).toString());
        assertEquals("32.60", ((Token) paid.getGroup(0)).getkWh());
        // The first purchase group is already expanded when the tab appears.
        assertTrue(his1.isGroupExpanded(0));
        // Each paid purchase has eight child rows in a fixed order, with the bank in fifth place.
        assertEquals(Arrays.asList("No Meter: 14123456789", "Token: 1234 5678 9012 3456 7890", "kWh: 32.60",
                        "Tarif/Daya: R1/1300", "Bank: BANK MANDIRI", "PTL: Rp 0", "PPJ: Rp 1,200", "Materai: Rp 0"),
                Arrays.asList(child(paid, 0, 0), child(paid, 0, 1), child(paid, 0, 2), child(paid, 0, 3),
                        child(paid, 0, 4), child(paid, 0, 5), child(paid, 0, 6), child(paid, 0, 7)));
        ExpandableListAdapter nonTunai = history(1).getExpandableListAdapter();
        assertEquals("Tanggal: 05-12-2026 08:00 kWh Non Tunai", nonTunai.getGroup(0).toString());
        // In a purchase without an amount, the fifth row holds the token type instead of the bank.
        assertEquals("Jenis Token: KOMPENSASI", child(nonTunai, 0, 4));

        lookUp("523456789012", true);
        // A customer without such purchases hides the second tab. A customer with no history at
        // all hides the whole tab host and shows the no_record message.
        assertEquals(View.GONE, tabs.getTabWidget().getChildAt(1).getVisibility());
        lookUp("534567890123", true);
        assertEquals(main.getString(R.string.no_record), text(R.id.textMsg));
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void longPressOnPurchaseSharesIt() throws Exception {
        lookUp("523456789012", true);
        ExpandableListView list = history(0);
        // Calls the list's long-click listener directly with the first group's row, as a long
        // press would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        // The shared text is a header line, then the group line, then one line per child row.
        String text = "Token PLN - Alronix\nTanggal: 20-11-2026 07:05 Rp 20,000\nNo Meter: 32234567890\n"
                + "Token: 4567 8901 2345 6789 0123\nkWh: 14.90\nTarif/Daya: R1/900\nBank: BANK BCA\n"
                + "PTL: Rp 0\nPPJ: Rp 480\nMaterai: Rp 0\n";
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same text goes to the clipboard and into the send intent wrapped by the chooser.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nameFromTheBillPageShowsInADialog() throws Exception {
        // For a customer with no purchase history, the app next loads the bill page for that ID.
        lookUp("534567890123", true);
        String bill = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://layanan.pln.co.id/ebill/InfoRekening.html?idpel=534567890123", bill);
        // A true result means the app keeps the WebView from loading that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
        finishPage();
        // Only the injected snippet runs on the bill page; no asset script is passed.
        hand(PlnPages.run(bill, true, shadowOf(web).getLastLoadedUrl().substring("javascript:".length())));
        // The name sent back through showHTML appears as the message of an alert dialog.
        assertEquals("AGUS SALIM", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void errorPathsShowTheirMessages() throws Exception {
        // An empty box shows the blank message and never asks the WebView to load anything.
        press("");
        assertEquals(main.getString(R.string.blank), text(R.id.textMsg));
        assertNull(shadowOf(web).getLastLoadedUrl());

        press("512345678901");
        // Links off the utility's https pages are not loaded where the bridge is.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://layanan.pln.co.id/"));
        assertEquals(PREPAID, shadowOf(web).getLastLoadedUrl());
        // A load error reported for the prepaid page ends in the time_out message.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", PREPAID);
        idle();
        assertEquals(main.getString(R.string.time_out), text(R.id.textMsg));

        // For an unknown ID the page script calls invalidData: the invalid message shows and the
        // result panel is hidden.
        lookUp("599999999999", true);
        assertEquals(main.getString(R.string.invalid), text(R.id.textMsg));
        assertEquals(View.GONE, main.findViewById(R.id.ll_1).getVisibility());

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the screen is paused and resumed before the next press, which
        // then shows time_out.
        controller.pause().resume();
        press("512345678901");
        assertEquals(main.getString(R.string.time_out), text(R.id.textMsg));
    }

    @Test
    public void noAnswerWithinTenSecondsTimesOut() throws Exception {
        press("523456789012");
        shadowOf(web).getWebViewClient().onPageStarted(web, PREPAID, null);
        // Only the start callback fires. Sleeping 10.5 s of real time passes the ten-second limit,
        // and idle then runs what the app posted.
        Thread.sleep(10500);
        idle();
        assertEquals(main.getString(R.string.time_out), text(R.id.textMsg));
        // The timeout also closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        lookUp("523456789012", true);
        // With answers off the stub fails the data request, so this look-up times out and saves
        // nothing: only the earlier customer stays in the database.
        lookUp("512345678901", false);
        assertEquals(main.getString(R.string.time_out), text(R.id.textMsg));
        assertEquals(1, MainActivity.mDbHelper.getAllItemRecords().size());
    }
}
