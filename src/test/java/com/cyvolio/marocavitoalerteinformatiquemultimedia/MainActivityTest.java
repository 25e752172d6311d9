/*
 * Tests MainActivity under Robolectric by using its widgets the way a person would, with
 * SearchSite answering the activity's search requests. The spinner test checks that each spinner
 * lists exactly its string array. The alert tests pick a region, type, price cap and keyword,
 * click add_notification, then poll the shadow NotificationManager. They check the notification's
 * text and the address its content intent opens. JUnit makes a new instance for each test, so each
 * test gets a new activity, but the site keeps running for the whole class.
 */
package com.cyvolio.marocavitoalerteinformatiquemultimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import site.SearchSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each pair is a spinner's view id and its array resource id, in the order region, type, prix
     * that startAlert's choices follow.
     */
    private static final int[][] SPINNERS = {{R.id.region, R.array.region}, {R.id.type, R.array.type}, {R.id.prix, R.array.prix}};
    /**
     * setup() takes the activity through create, start and resume, so its listeners and spinner
     * adapters exist before any test touches them.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @BeforeClass
    public static void startSite() throws Exception {
        SearchSite.start();
    }

    @Test
    public void startFillsSpinnersFromArrays() {
        for (int[] spinner : SPINNERS) {
            String[] items = activity.getResources().getStringArray(spinner[1]);
            Spinner view = activity.findViewById(spinner[0]);
            // Equal counts mean the spinner holds no entries beyond the array's.
            assertEquals(items.length, view.getCount());
            for (int i = 0; i < items.length; i++) assertEquals(items[i], view.getItemAtPosition(i).toString());
        }
    }

    @Test
    public void alertNotifiesNewestMatchingListing() throws Exception {
        // The expected address percent-encodes region and type as UTF-8 ("fès" becomes
        // "f%C3%A8s"), then adds the keyword, "--%C3%A0_vendre" and the cap as mpr.
        assertAlert("fès", "téléphones", "5000", "iphone", "iPhone 12 Pro 128 Go",
                "https://www.avito.ma/fr/f%C3%A8s/t%C3%A9l%C3%A9phones/iphone--%C3%A0_vendre?mpr=5000");
    }

    @Test
    public void keywordIsEncodedInAddress() throws Exception {
        // The space in "iphone 12" must appear as %20 in the keyword segment.
        assertAlert("fès", "téléphones", "5000", "iphone 12", "iPhone 12 Pro 128 Go",
                "https://www.avito.ma/fr/f%C3%A8s/t%C3%A9l%C3%A9phones/iphone%2012--%C3%A0_vendre?mpr=5000");
    }

    @Test
    public void emptyKeywordAndMaxSearchWithoutKeywordOrCap() throws Exception {
        // With region maroc, an empty keyword and "Max", the expected address has no keyword
        // segment, a single "-" before "%C3%A0_vendre", and an empty mpr.
        assertAlert("maroc", "téléphones", "Max", "", "Nokia 3310 reconditionné",
                "https://www.avito.ma/fr/maroc/t%C3%A9l%C3%A9phones-%C3%A0_vendre?mpr=");
    }

    @Test
    public void searchThatMatchesNothingNotifiesNothing() throws Exception {
        // Nothing is expected, so the poll always runs the full 3 seconds.
        assertTrue(startAlert("agadir", "télévisions", "Max", "", 3000).isEmpty());
    }

    @Test
    public void failedRequestIsTriedAgainAMinuteLater() throws Exception {
        // The site is down for the first request and back up after 1 s, yet no notification may
        // appear within the next 3 s.
        SearchSite.stop();
        startAlert("fès", "téléphones", "5000", "iphone", 1000);
        SearchSite.start();
        assertTrue(notifications(3000).isEmpty());
    }

    @Test
    public void stopCancelsNotificationAndClearsKeyword() throws Exception {
        assertEquals(1, startAlert("fès", "téléphones", "5000", "iphone", 20000).size());
        // A notification is awaited first, so the stop click has something to cancel.
        activity.findViewById(R.id.del_notification).performClick();
        assertTrue(notifications(0).isEmpty());
        assertEquals("", ((EditText) activity.findViewById(R.id.mot1)).getText().toString());
        assertEquals("Notification supprimée!", ShadowToast.getTextOfLatestToast());
    }

    private void assertAlert(String region, String type, String prix, String mot, String title, String address) throws Exception {
        // get(0) throws if no notification came within 20 s, which fails the test.
        Notification notification = startAlert(region, type, prix, mot, 20000).get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(address, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    /** Chooses the search as a person would, taps add_notification and waits for a notification. */
    private List<Notification> startAlert(String region, String type, String prix, String mot, long millis) throws Exception {
        String[] choices = {region, type, prix};
        for (int i = 0; i < 3; i++) {
            // Each choice must be an exact entry of its array; otherwise indexOf gives -1.
            List<String> items = Arrays.asList(activity.getResources().getStringArray(SPINNERS[i][1]));
            ((Spinner) activity.findViewById(SPINNERS[i][0])).setSelection(items.indexOf(choices[i]));
        }
        ((EditText) activity.findViewById(R.id.mot1)).setText(mot);
        activity.findViewById(R.id.add_notification).performClick();
        return notifications(millis);
    }

    private List<Notification> notifications(long millis) throws InterruptedException {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + millis;
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
        return shadowOf(manager).getAllNotifications();
    }
}
