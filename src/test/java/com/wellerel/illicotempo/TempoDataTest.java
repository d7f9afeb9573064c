/*
 * Unit tests of TempoData's parsing, URL building and date helpers. Each test feeds hand-built
 * JSON straight to the singleton, so no network is used. setUp's reset clears the singleton's day
 * and history data first.
 */
package com.wellerel.illicotempo;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TempoDataTest {

    /**
     * The shared singleton, which the reset in setUp clears before each test.
     */
    private final TempoData data = TempoData.getInstance();

    @Before
    public void setUp() {
        FakeTempoServer.reset();
    }

    @Test
    public void dayColorsKeepTomorrowWhenItsKeyIsMissing() throws JSONException {
        data.parseDayColorsJson(new JSONObject("{\"couleurJourJ\":\"TEMPO_ROUGE\",\"couleurJourJ1\":\"TEMPO_BLANC\"}"));
        assertEquals(TempoColor.RED, data.getTodayColor());
        assertEquals(TempoColor.WHITE, data.getTomorrowColor());

        // With couleurJourJ1 missing, tomorrow keeps WHITE from the previous parse while today
        // changes to BLUE.
        data.parseDayColorsJson(new JSONObject("{\"couleurJourJ\":\"TEMPO_BLEU\"}"));
        assertEquals(TempoColor.BLUE, data.getTodayColor());
        assertEquals(TempoColor.WHITE, data.getTomorrowColor());
    }

    @Test
    public void remainingDaysGetTheirTotalsAndStopAtAMissingKey() throws JSONException {
        // The white count is given as the string "40" and is still expected to be read as 40.
        data.parseDaysRemainingJson(new JSONObject("{\"PARAM_NB_J_BLEU\":250,\"PARAM_NB_J_BLANC\":\"40\",\"PARAM_NB_J_ROUGE\":0}"));
        assertEquals("250/300", data.getBlueDaysRemaining());
        assertEquals("40/43", data.getWhiteDaysRemaining());
        assertEquals("0/22", data.getRedDaysRemaining());

        // The white key is missing: blue changes to 249, but red stays 0 rather than 1. Reading is
        // therefore expected to stop at the first missing key, in the order blue, white, red, and
        // to keep the old values from there on.
        data.parseDaysRemainingJson(new JSONObject("{\"PARAM_NB_J_BLEU\":249,\"PARAM_NB_J_ROUGE\":1}"));
        assertEquals("249/300", data.getBlueDaysRemaining());
        assertEquals("40/43", data.getWhiteDaysRemaining());
        assertEquals("0/22", data.getRedDaysRemaining());
    }

    @Test
    public void historyReplacesTheSeasonButSurvivesAnAnswerWithoutDates() throws JSONException {
        data.parseTempoHistory(new JSONObject("{\"dates\":[{\"date\":\"2024-09-01\",\"couleur\":\"TEMPO_BLEU\"}]}"));
        data.parseTempoHistory(new JSONObject("{\"dates\":[{\"date\":\"2025-01-15\",\"couleur\":\"TEMPO_ROUGE\"},"
                + "{\"date\":\"2025-01-16\",\"couleur\":\"NON_DEFINI\"}]}"));
        // Two entries, not three: the second answer replaced the first season's map rather than
        // adding to it.
        assertEquals(2, data.getColorHistoryMap().size());
        assertEquals(TempoColor.RED, data.getColorHistoryMap().get("2025-01-15"));
        assertEquals(TempoColor.UNDECIDED, data.getColorHistoryMap().get("2025-01-16"));

        // An answer without "dates" leaves the history from the last good answer in place.
        data.parseTempoHistory(new JSONObject("{\"error\":\"none\"}"));
        assertEquals(2, data.getColorHistoryMap().size());
    }

    @Test
    public void urlsUseTheServerSettingTodayAndTheSeason() {
        String base = System.getProperty("illicotempo.server") + "/services/rest/referentiel/";
        assertEquals(base + "searchTempoStore?dateRelevant=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                data.buildTempoDaysColorsUrlRequest());
        // The season number is the year the season starts: 2024 gives dateBegin 2024 and dateEnd
        // 2025.
        assertEquals(base + "historicTEMPOStore?dateBegin=2024&dateEnd=2025", data.buildTempoHistoryUrlRequest(2024));
        assertEquals(base + "getNbTempoDays?TypeAlerte=TEMPO", TempoData.URL_TEMPO_DAYS_REMAINING);
    }

    @Test
    public void datePartsAndColorValuesAreRead() {
        // Day and month are read from yyyy-MM-dd as ints, so "05" gives 5 and "03" gives 3.
        assertEquals(5, TempoData.getTempoDay("2025-03-05"));
        assertEquals(3, TempoData.getTempoMonth("2025-03-05"));
        assertEquals(TempoColor.WHITE, TempoColor.getTempoColorFromJsonValue("TEMPO_BLANC"));
        // BLEU without the TEMPO_ prefix still gives BLUE, and an unknown value gives UNDECIDED.
        assertEquals(TempoColor.BLUE, TempoColor.getTempoColorFromJsonValue("BLEU"));
        assertEquals(TempoColor.UNDECIDED, TempoColor.getTempoColorFromJsonValue("TEMPO_VIOLET"));
    }
}
