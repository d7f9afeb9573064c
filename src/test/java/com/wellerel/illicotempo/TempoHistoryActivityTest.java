/*
 * Tests the history screen: the season spinner, historicTEMPOStore downloads from FakeTempoServer,
 * TempoCalendarView drawing, failed downloads and recreation. Drawn colours are read back as
 * pixels from a bitmap the view draws into, which depends on the NATIVE graphics mode. Tests wait
 * on the size of TempoData's history map, which the reset in setUp has emptied.
 */
package com.wellerel.illicotempo;

import static com.wellerel.illicotempo.FakeTempoServer.ANSWERS;
import static com.wellerel.illicotempo.FakeTempoServer.REQUESTS;
import static com.wellerel.illicotempo.FakeTempoServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TempoHistoryActivityTest {

    /**
     * Read once, while the tests wait on its size, so they rely on downloads filling this same map
     * object.
     */
    private final HashMap<String, TempoColor> history = TempoData.getInstance().getColorHistoryMap();

    @Before
    public void setUp() {
        FakeTempoServer.reset();
    }

    /** Colour of the calendar cell of a month column (September is 1) and a day, at offset dx. */
    private static int cell(View calendar, int column, int day) {
        // Treats the view as 13 columns and 32 rows and samples the middle of one cell. Column 1
        // is September, and row n is day n, so column 0 and row 0 fall before September and day 1.
        // For a 1300 by 3200 view each cell is 100 by 100, so column 1, day 28 is sampled at pixel
        // (150, 2850).
        Bitmap bitmap = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        int width = calendar.getWidth() / 13;
        int height = calendar.getHeight() / 32;
        return bitmap.getPixel(width * column + width / 2, height * day + height / 2);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void seasonIsChosenDownloadedAndDrawn() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // The season starts in September: in March 2025 it is 2024, and in October 2025 it is
        // 2025.
        int year = now.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
        ANSWERS.put("historicTEMPOStore", "{\"dates\":[{\"date\":\"" + year + "-09-02\",\"couleur\":\"TEMPO_ROUGE\"},"
                + "{\"date\":\"" + (year + 1) + "-01-15\",\"couleur\":\"TEMPO_BLEU\"}]}");
        TempoHistoryActivity activity = Robolectric.buildActivity(TempoHistoryActivity.class).setup().get();
        waitFor(() -> history.size() == 2);

        Spinner spinner = activity.findViewById(R.id.year_set_spinner);
        // Five seasons, newest first: position 0 is the current season and position 4 is the
        // season four years earlier.
        assertEquals(5, spinner.getCount());
        assertEquals(year + "-" + (year + 1), spinner.getItemAtPosition(0));
        assertEquals((year - 4) + "-" + (year - 3), spinner.getItemAtPosition(4));
        TextView caption = activity.findViewById(R.id.tempo_calendar_caption);
        assertEquals("Année Tempo " + year + "-" + (year + 1), caption.getText().toString());
        assertEquals("historicTEMPOStore?dateBegin=" + year + "&dateEnd=" + (year + 1), REQUESTS.get(0));
        View calendar = activity.findViewById(R.id.tempo_calendar_custom_view);
        // 2 September is column 1, row 2. 15 January is column 5, counting September as 1, and row
        // 15.
        assertEquals(color(R.color.tempo_red_day_bg), cell(calendar, 1, 2));
        assertEquals(color(R.color.tempo_blue_day_bg), cell(calendar, 5, 15));

        // Position 2 is the season two years back. Selecting it triggers a second download, and
        // the fake server gives the same answer, so the history again holds two entries.
        spinner.setSelection(2);
        waitFor(() -> REQUESTS.size() == 2 && history.size() == 2);
        assertEquals("Année Tempo " + (year - 2) + "-" + (year - 1), caption.getText().toString());
        assertEquals("historicTEMPOStore?dateBegin=" + (year - 2) + "&dateEnd=" + (year - 1), REQUESTS.get(1));

        shadowOf(activity).clickMenuItem(R.id.resfresh_action);
        waitFor(() -> REQUESTS.size() == 3);
        // Refresh asks again for the season currently selected, so the third request repeats the
        // second.
        assertEquals(REQUESTS.get(1), REQUESTS.get(2));
    }

    @Test
    public void failedDownloadEmptiesCalendar() throws InterruptedException {
        ANSWERS.put("historicTEMPOStore", "{\"dates\":[{\"date\":\"2020-09-02\",\"couleur\":\"TEMPO_BLANC\"}]}");
        TempoHistoryActivity activity = Robolectric.buildActivity(TempoHistoryActivity.class).setup().get();
        waitFor(() -> history.size() == 1);

        // With no answers the server gives 500. It is the first toast of the test because the
        // first download succeeded, and the failure empties the history map.
        ANSWERS.clear();
        shadowOf(activity).clickMenuItem(R.id.resfresh_action);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Erreur de connexion au serveur EDF", ShadowToast.getTextOfLatestToast());
        assertTrue(history.isEmpty());
    }

    @Test
    public void recreationDuringDownloadRedrawsTheNewCalendar() throws InterruptedException {
        ANSWERS.put("historicTEMPOStore", "{\"dates\":[{\"date\":\"2020-09-02\",\"couleur\":\"TEMPO_BLANC\"}]}");
        FakeTempoServer.hold = new CountDownLatch(1);
        ActivityController<TempoHistoryActivity> controller = Robolectric.buildActivity(TempoHistoryActivity.class).setup();

        controller.recreate();
        View calendar = controller.get().findViewById(R.id.tempo_calendar_custom_view);
        // The new activity's calendar is fetched after recreation, and its invalidated flag is
        // cleared so that only a redraw after hold is released counts.
        shadowOf(calendar).clearWasInvalidated();
        FakeTempoServer.hold.countDown();
        waitFor(() -> shadowOf(calendar).wasInvalidated());
        assertEquals(1, history.size());
    }

    @Test
    public void calendarShadesWeekendsAndLeavesMissingDaysPlain() {
        // A standalone view with no activity. With season 2024, measuring and laying it out at
        // 1300 by 3200 gives 100-pixel cells. The history is empty, so cells are shaded only as
        // weekday or weekend.
        TempoCalendarView calendar = new TempoCalendarView(RuntimeEnvironment.getApplication());
        calendar.setCurTempoYear(2024);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1300, 3200);
        int weekday = color(R.color.tempo_light_gray_bg);
        int weekend = color(R.color.tempo_dark_gray_bg);

        assertEquals(weekend, cell(calendar, 1, 28));   // Saturday 28 September 2024
        assertEquals(weekday, cell(calendar, 1, 30));   // Monday 30 September 2024
        assertEquals(weekday, cell(calendar, 1, 31));   // no 31 September
        assertEquals(weekend, cell(calendar, 7, 1));    // Saturday 1 March 2025
        assertEquals(weekday, cell(calendar, 6, 29));   // no 29 February 2025, not 1 March
        assertEquals(weekday, cell(calendar, 6, 30));   // no 30 February 2025, not 2 March
        assertEquals(weekend, cell(calendar, 12, 31));  // Sunday 31 August 2025
    }
}
