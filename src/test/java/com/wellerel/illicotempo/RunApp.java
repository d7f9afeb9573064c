/*
 * Builds the main activity against the server that illicotempo.server names, waits for the
 * download, then prints each day's caption and colour, the three counts, the refresh date and any
 * toast. It asserts nothing, so it reports what the screen shows.
 */
package com.wellerel.illicotempo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints what the main screen
 * shows once the download has ended. Run: mvn -q test -Dtest=RunApp -Dillicotempo.server=URL
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView blue = activity.findViewById(R.id.nb_days_bleu_textview);
        String notAvailable = activity.getString(R.string.not_available);
        // Up to 300 tries of 100 ms, idling the main looper after each, about 30 seconds. The loop
        // ends early when a toast appears or when the blue count leaves its not-available text. On
        // timeout it still prints whatever is shown.
        for (int tries = 0; tries < 300 && ShadowToast.getLatestToast() == null
                && blue.getText().toString().equals(notAvailable); tries++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both containers hold views with the same child ids, so searching inside each container
        // finds that day's caption and text.
        for (int id : new int[] {R.id.today_color_fragment_container, R.id.tomorrow_color_fragment_container}) {
            android.view.View day = activity.findViewById(id);
            System.out.println(((TextView) day.findViewById(R.id.day_color_caption_textview)).getText() + ": "
                    + ((TextView) day.findViewById(R.id.day_color_textview)).getText());
        }
        System.out.println(blue.getText() + "  "
                + ((TextView) activity.findViewById(R.id.nb_days_white_textview)).getText() + "  "
                + ((TextView) activity.findViewById(R.id.nb_days_red_textview)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.refresh_date_textview)).getText());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
