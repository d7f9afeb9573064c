/*
 * Robolectric tests of the main screen, run against FakeTempoServer. Before each test, setUp
 * resets the fake server and TempoData. start then builds the activity and runs the main looper
 * until the download has either failed or filled the counts. The helpers read the views inside the
 * today and tomorrow fragments of whichever activity the controller holds. The tests drive the
 * refresh, clear, history and quit menu items, and they recreate the activity, sometimes while
 * FakeTempoServer.hold keeps a download waiting.
 */
package com.wellerel.illicotempo;

import static com.wellerel.illicotempo.FakeTempoServer.REQUESTS;
import static com.wellerel.illicotempo.FakeTempoServer.answerDays;
import static com.wellerel.illicotempo.FakeTempoServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start, or directly by a test that must not wait. text, day and assertDay all go
     * through controller.get(), so after recreate() they read the new activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // ANSWERS, REQUESTS and hold are static and TempoData is a singleton, so without this
        // reset one test's answers and data would carry into the next.
        FakeTempoServer.reset();
    }

    private MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Either outcome ends the wait: a failed download shows a toast, and a successful one
        // replaces the red count's "N/D". waitFor asserts after 500 tries of 20 ms each.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || !text(R.id.nb_days_red_textview).equals("N/D"));
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private DayColorFragment day(String tag) {
        return (DayColorFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Checks four things in a day fragment: the caption, the TempoColor held by the custom view,
     * the text, and the text colour, which must equal the resource colour of that TempoColor.
     */
    private void assertDay(String tag, String caption, TempoColor color, String text) {
        TextView textView = day(tag).getView().findViewById(R.id.day_color_textview);
        assertEquals(caption, ((TextView) day(tag).getView().findViewById(R.id.day_color_caption_textview)).getText());
        assertEquals(color, ((DayColorView) day(tag).getView().findViewById(R.id.day_color_custom_view)).getTempoColor());
        assertEquals(text, textView.getText().toString());
        assertEquals(controller.get().getResources().getColor(color.getColorId()), textView.getCurrentTextColor());
    }

    private void assertShown(TempoColor today, TempoColor tomorrow, String blue, String white, String red) {
        // A day's text is "Jour " followed by the colour's own string resource, so it follows
        // whatever that resource holds.
        assertDay(MainActivity.TODAY_COLOR_FRAGMENT_TAG, "Aujourd'hui", today, "Jour " + controller.get().getString(today.getStringId()));
        assertDay(MainActivity.TOMORROW_COLOR_FRAGMENT_TAG, "Demain", tomorrow, "Jour " + controller.get().getString(tomorrow.getStringId()));
        assertEquals(blue, text(R.id.nb_days_bleu_textview));
        assertEquals(white, text(R.id.nb_days_white_textview));
        assertEquals(red, text(R.id.nb_days_red_textview));
    }

    @Test
    public void freshStartShowsDownloadedDays() throws InterruptedException {
        answerDays("TEMPO_BLEU", "TEMPO_ROUGE", 250, 40, 20);
        start();

        // The index order means the colours are requested before the remaining days. The expected
        // date is today in yyyy-MM-dd.
        assertEquals("searchTempoStore?dateRelevant=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), REQUESTS.get(0));
        assertEquals("getNbTempoDays?TypeAlerte=TEMPO", REQUESTS.get(1));
        // Each count is shown over a fixed total: with answers 250, 40 and 20, the screen shows
        // 250/300, 40/43 and 20/22.
        assertShown(TempoColor.BLUE, TempoColor.RED, "250/300", "40/43", "20/22");
        assertTrue(text(R.id.refresh_date_textview).matches("Données du serveur EDF : \\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failedDownloadClearsEverything() throws InterruptedException {
        // The colour request gets HTML instead of JSON, and getNbTempoDays has no answer, so the
        // download fails and every value falls back to undecided or N/D.
        FakeTempoServer.ANSWERS.put("searchTempoStore", "<html>not json</html>");
        start();

        assertEquals("Erreur de connexion au serveur EDF", ShadowToast.getTextOfLatestToast());
        assertShown(TempoColor.UNDECIDED, TempoColor.UNDECIDED, "N/D", "N/D", "N/D");
        assertEquals("Données du serveur EDF : date inconnue", text(R.id.refresh_date_textview));

        // Colours that arrived are dropped again when the remaining days fail.
        answerDays("TEMPO_BLANC", "TEMPO_BLANC", 1, 2, 3);
        // With the remaining-days answer removed, the server gives 500 there while the colours
        // answer well. The wait for a second toast counts the first failure's toast too.
        FakeTempoServer.ANSWERS.remove("getNbTempoDays");
        shadowOf(controller.get()).clickMenuItem(R.id.resfresh_action);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertShown(TempoColor.UNDECIDED, TempoColor.UNDECIDED, "N/D", "N/D", "N/D");
    }

    @Test
    public void recreationReusesFragmentsAndShowsValues() throws InterruptedException {
        // NON_DEFINI is expected to come out as UNDECIDED for tomorrow.
        answerDays("TEMPO_BLANC", "NON_DEFINI", 200, 30, 10);
        start();

        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Exactly three fragments after recreation, so the fragments brought back by the fragment
        // manager must not be added a second time.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
        assertShown(TempoColor.WHITE, TempoColor.UNDECIDED, "200/300", "30/43", "10/22");
        // Still two requests, so recreation shows the values already held without downloading
        // again.
        assertEquals(2, REQUESTS.size());
    }

    @Test
    public void recreationDuringDownloadShowsItsResult() throws InterruptedException {
        answerDays("TEMPO_ROUGE", "TEMPO_BLEU", 100, 20, 5);
        // A latch of one blocks the server's handler, so the download is still running when
        // recreate() happens. countDown then lets it finish.
        FakeTempoServer.hold = new CountDownLatch(1);
        // Built without start(), since start would wait for a result that hold keeps back.
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.recreate();
        FakeTempoServer.hold.countDown();
        // The wait ends only when 5/22 reaches the recreated activity's view, which shows the
        // result is delivered to the new activity, not only the one that began the download.
        waitFor(() -> text(R.id.nb_days_red_textview).equals("5/22"));
        assertShown(TempoColor.RED, TempoColor.BLUE, "100/300", "20/43", "5/22");
    }

    @Test
    public void menuRefreshesClearsOpensHistoryAndQuits() throws InterruptedException {
        answerDays("TEMPO_BLEU", "TEMPO_BLEU", 250, 40, 20);
        MainActivity activity = start();

        answerDays("TEMPO_ROUGE", "TEMPO_BLANC", 249, 40, 19);
        shadowOf(activity).clickMenuItem(R.id.resfresh_action);
        // The wait targets 19/22, which differs from the earlier 20/22, so it cannot pass on the
        // old values.
        waitFor(() -> text(R.id.nb_days_red_textview).equals("19/22"));
        assertShown(TempoColor.RED, TempoColor.WHITE, "249/300", "40/43", "19/22");

        // Clearing is checked with no wait, so it must update the screen at once, without a
        // download.
        shadowOf(activity).clickMenuItem(R.id.clear_action);
        assertShown(TempoColor.UNDECIDED, TempoColor.UNDECIDED, "N/D", "N/D", "N/D");
        assertEquals("Données du serveur EDF : date inconnue", text(R.id.refresh_date_textview));

        shadowOf(activity).clickMenuItem(R.id.history_action);
        // Robolectric records the started intent instead of launching the activity, so only its
        // target class is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempoHistoryActivity.class.getName(), started.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.quit_action);
        assertTrue(activity.isFinishing());
    }
}
