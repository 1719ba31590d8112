/*
 * Robolectric tests that start the main screen from the package's launcher intent, then reach the
 * saved-customers screen through its menu, checking the menu toasts and the banner text. The
 * launch helper is shared by the other test classes in this package. After each test here, the
 * database that MainActivity keeps in a static field is closed, since that field outlives every
 * activity instance.
 */
package com.alronix.token_pln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Both screens start as a user starts them; About, Help and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Builds the activity with the intent the launcher would send and runs it through create,
     * start and resume before returning the controller.
     */
    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alronix.token_pln");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @After
    public void closeDatabase() {
        // The null check covers the case where no MainActivity ever opened the database.
        if (MainActivity.mDbHelper != null) MainActivity.mDbHelper.closeConnection();
    }

    @Test
    public void mainScreenStartsWithEmptyIdBoxBannerAndAbout() {
        // The banner's test text includes the secure ANDROID_ID, so setting it first makes the
        // expected banner text known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        MainActivity main = launch().get();
        AutoCompleteTextView box = main.findViewById(R.id.edit_id);
        assertEquals("", box.getText().toString());
        assertEquals("ID Pelanggan", box.getHint().toString());
        assertEquals("Test Ad [device-1]", ((TextView) main.findViewById(R.id.adView)).getText().toString());

        // The About toast packs several lines, ending with the version name and version code.
        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals("Token PLN\nAlronix\nwww.alronix.com\nVersi: 1.0\nKode: 1\n",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCustomersScreenShowsHelpAboutAndGoesUp() {
        MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.setting);
        // The setting item starts ItemsActivity. The runner does not start it on its own, so the
        // captured intent is used to build it directly.
        Intent next = shadowOf(main).getNextStartedActivity();
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class, next).setup().get();
        assertTrue(((TextView) items.findViewById(R.id.adView)).getText().toString().startsWith("Test Ad"));

        shadowOf(items).clickMenuItem(R.id.help);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                "Pilih:\nSentuh pelanggan untuk mengisi ID Pelanggan atau No Meter-nya di layar utama.\n\nUrutkan:\n"));
        shadowOf(items).clickMenuItem(R.id.about);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Versi: 1.0\nKode: 1\n"));
        // The home (up) item finishes this screen rather than opening a new main screen.
        shadowOf(items).clickMenuItem(android.R.id.home);
        assertTrue(items.isFinishing());
    }
}
