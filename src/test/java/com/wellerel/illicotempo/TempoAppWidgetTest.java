/*
 * Creates a widget through Robolectric's shadow AppWidgetManager and checks that TempoAppWidget
 * downloads from FakeTempoServer, then shows the three counts and an indicator drawable for today
 * and for tomorrow. It also checks that tapping tomorrow's indicator starts a new download. The
 * progress bar is visible while a download runs and GONE once it ends, and the test waits on that.
 */
package com.wellerel.illicotempo;

import static com.wellerel.illicotempo.FakeTempoServer.REQUESTS;
import static com.wellerel.illicotempo.FakeTempoServer.answerDays;
import static com.wellerel.illicotempo.FakeTempoServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TempoAppWidgetTest {

    private View widget;

    private void assertShown(String blue, String white, String red, int today, int tomorrow) {
        assertEquals(blue, ((TextView) widget.findViewById(R.id.appwidget_nb_days_bleu_textview)).getText().toString());
        assertEquals(white, ((TextView) widget.findViewById(R.id.appwidget_nb_days_white_textview)).getText().toString());
        assertEquals(red, ((TextView) widget.findViewById(R.id.appwidget_nb_days_red_textview)).getText().toString());
        ImageView todayImage = widget.findViewById(R.id.appwidget_today_indicator_image);
        ImageView tomorrowImage = widget.findViewById(R.id.appwidget_tomorrow_indicator_image);
        // getCreatedFromResId gives the drawable resource the image was set from, so the expected
        // indicator is compared by resource id.
        assertEquals(today, shadowOf(todayImage.getDrawable()).getCreatedFromResId());
        assertEquals(tomorrow, shadowOf(tomorrowImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void updateDownloadsAndTomorrowTapUpdatesAgain() throws InterruptedException {
        // Reset here rather than in a @Before method, as this class has only one test.
        FakeTempoServer.reset();
        answerDays("TEMPO_BLANC", "TEMPO_ROUGE", 120, 12, 2);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget inflates tempo_app_widget and runs the provider's update. The progress bar
        // should therefore already be visible at the next check.
        int id = shadowOf(manager).createWidget(TempoAppWidget.class, R.layout.tempo_app_widget);
        widget = shadowOf(manager).getViewFor(id);
        View progress = widget.findViewById(R.id.appwidget_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        waitFor(() -> progress.getVisibility() == View.GONE);
        assertShown("120/300", "12/43", "2/22", R.drawable.day_white_indicator_v2, R.drawable.day_red_indicator_v2);

        // NON_DEFINI for tomorrow is expected to give the undecided indicator.
        answerDays("TEMPO_ROUGE", "NON_DEFINI", 120, 12, 1);
        widget.findViewById(R.id.appwidget_tomorrow_indicator_image).performClick();
        // Four requests means both calls of the second download have arrived: two from the first
        // update and two from the tap. Waiting on the progress bar alone could pass before that
        // download began, because the bar was already GONE.
        waitFor(() -> REQUESTS.size() == 4 && progress.getVisibility() == View.GONE);
        assertShown("120/300", "12/43", "1/22", R.drawable.day_red_indicator_v2, R.drawable.day_undecided_indicator_v2);
    }
}
