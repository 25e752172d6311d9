/*
 * Runs MainActivity in a Robolectric 360x640 dp screen and drives it from standard input, one
 * touch per line. A line is "<view id name> <value>" or "wait <seconds>". Spinners select the item
 * equal to the value, EditTexts take the value as text, any other view is clicked, and unknown
 * names are reported. After each line the main looper is idled. The line is then echoed, followed
 * by the latest toast and every posted notification with its address. At end of input the window
 * is drawn to target/screen.png.
 */
package com.cyvolio.marocavitoalerteinformatiquemultimedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import site.SearchSite;

/** The start: runs MainActivity in Robolectric, touched from standard input (see README.md). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Phone {
    @Test
    public void run() throws Exception {
        // The site stays up for the whole run, since nothing here stops it.
        SearchSite.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Autoflush makes each report line appear as soon as it is printed.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps spaces inside the value, so "mot1 iphone 12" sets mot1 to
            // "iphone 12".
            String[] touch = line.trim().split(" ", 2);
            String value = touch.length > 1 ? touch[1] : "";
            View view = activity.findViewById(activity.getResources().getIdentifier(touch[0], "id", activity.getPackageName()));
            if (touch[0].equals("wait")) {
                // "wait 3" gives 30 steps of 100 ms, each idling the main looper so posted work
                // runs. A missing or non-numeric value throws and ends the run.
                for (int tenths = Integer.parseInt(value) * 10; tenths > 0; tenths--) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } else if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                // There is no break, so the last matching item wins, and no match leaves the
                // selection as it was.
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (spinner.getItemAtPosition(i).toString().equals(value)) spinner.setSelection(i);
                }
            } else if (view instanceof EditText) {
                ((EditText) view).setText(value);
            } else if (view != null) {
                view.performClick();
            } else {
                out.println("no view " + touch[0]);
            }
            // Idling before printing lets the effects of a click, such as toasts and
            // notifications, show up in this line's report.
            shadowOf(Looper.getMainLooper()).idle();
            out.println("> " + line);
            // Nothing here resets the latest toast, so once one has shown it is printed again
            // after every later line.
            if (ShadowToast.getTextOfLatestToast() != null) out.println("toast: " + ShadowToast.getTextOfLatestToast());
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " -> " + shadowOf(notification.contentIntent).getSavedIntent().getDataString());
            }
        }
        // The decor view's size comes from the configured screen qualifiers.
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
