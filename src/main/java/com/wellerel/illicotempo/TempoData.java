/*
 * Holds the app-wide Tempo state in one lazily created instance: today's and tomorrow's colors,
 * remaining day counts per color, the last refresh time, and a map from date string to color for
 * one season. Callers build request URLs with the build methods and fetch the JSON elsewhere. They
 * then pass it to the matching parse method, which overwrites the fields read by the getters. The
 * season year is fixed when the instance is created, with seasons running from September 1 to
 * August 31.
 */
package com.wellerel.illicotempo;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempoData {
	
	private static final String LOG_TAG = TempoData.class.getSimpleName();
	
	public static final String JSON_COLOR_RED = "ROUGE";
	public static final String JSON_COLOR_BLUE = "BLEU";
	public static final String JSON_COLOR_WHITE = "BLANC";
	public static final String JSON_COLOR_UNDECIDED = "NON_DEFINI";
	/** The Tempo server; the JVM property illicotempo.server points the app at another one. */
	public static final String SERVER = System.getProperty("illicotempo.server", "https://particulier.edf.fr");
	/**
	 * The literal yyyy-MM-dd in the query is a placeholder that buildTempoDaysColorsUrlRequest
	 * swaps for today's date.
	 */
	public static final String URL_TEMPO_DAYS_COLOR = SERVER + "/services/rest/referentiel/searchTempoStore?dateRelevant=yyyy-MM-dd";
	public static final String URL_TEMPO_DAYS_REMAINING = SERVER + "/services/rest/referentiel/getNbTempoDays?TypeAlerte=TEMPO";
	/**
	 * BBBB and EEEE are placeholders that buildTempoHistoryUrlRequest replaces with the season's
	 * start and end years.
	 */
	public static final String URL_TEMPO_DAYS_HISTORY = SERVER + "/services/rest/referentiel/historicTEMPOStore?dateBegin=BBBB&dateEnd=EEEE";
	public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
	private static final String FULL_DATE_TIME_FORMAT = SIMPLE_DATE_FORMAT + "_HH:mm:ss";
	
	/**
	 * Start year of the season containing the construction date; it is set once in the constructor
	 * and not changed by any method here.
	 */
	private int mCurrentTempoYear;
	private TempoColor mTodayColor = TempoColor.UNDECIDED;
	private TempoColor mTomorrowColor = TempoColor.UNDECIDED;
	/**
	 * The remaining-day texts stay empty until parseDaysRemainingJson succeeds, and go back to
	 * empty on clearTempoData.
	 */
	private String mBlueDaysRemaining = "";
	private String mWhiteDaysRemaining = "";
	private String mRedDaysRemaining = "";
	private Date mRefreshDate = null;
	
	/**
	 * Keys are the date strings exactly as the history JSON gives them; parseTempoHistory replaces
	 * the contents with one season at a time.
	 */
	private HashMap<String, TempoColor> mColorHistoryMap = new HashMap<String, TempoColor>();
	
	/**
	 * Private so that only SingletonHolder creates the instance; the refresh date starts as the
	 * construction time.
	 */
	private TempoData() {
		mRefreshDate = new Date ();
		final Calendar startHistoryCalendar = Calendar.getInstance();
		startHistoryCalendar.setTime((mRefreshDate != null) ? mRefreshDate : new Date());
		int currentHistoryYear = startHistoryCalendar.get(Calendar.YEAR);

		// save history year based on calendar date (september 1 to august 31)
		// Dates before September 1 belong to the season that began the previous year. For example,
		// a day in March of year Y gives Tempo year Y-1.
		if (startHistoryCalendar.compareTo(new GregorianCalendar(currentHistoryYear, Calendar.SEPTEMBER, 1, 0, 0, 0)) == -1) {
			currentHistoryYear--;
		}
		mCurrentTempoYear = currentHistoryYear;
	}
	
	/**
	 * The JVM initializes this holder on the first getInstance call, so the instance is built
	 * lazily and only once, even with concurrent callers.
	 */
	private static class SingletonHolder { 
		private static final TempoData sTempoDataInstance = new TempoData();
	}
	
	public static TempoData getInstance() {
		return SingletonHolder.sTempoDataInstance;
	}
	
	public String buildTempoDaysColorsUrlRequest() {
		Date today = new Date();
		// Only the placeholder text is replaced, and the date is formatted in the device's default
		// time zone.
		return URL_TEMPO_DAYS_COLOR.replace(SIMPLE_DATE_FORMAT, new SimpleDateFormat (SIMPLE_DATE_FORMAT).format(today));
	}
	
	public String buildTempoHistoryUrlRequest(int year) {
		// For a year Y the range becomes Y to Y+1, covering one September-to-August season.
		return URL_TEMPO_DAYS_HISTORY.replace("BBBB", String.valueOf(year)).replace("EEEE", String.valueOf(year + 1));
	}
	
	public String getFormattedRefreshDate() {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FULL_DATE_TIME_FORMAT);
		// Returns null after clearTempoData, so callers must handle a missing refresh time.
		return (mRefreshDate == null) ? null : simpleDateFormat.format(mRefreshDate);
	}
	
	public void parseDaysRemainingJson(JSONObject  jsonObj) {
		// Parse the remaining days json format
		try {
			// Each count gets the season total appended, giving text such as 12/22 for red. A
			// missing key stops parsing at that line, so earlier fields are updated and later ones
			// keep their old values.
			mBlueDaysRemaining = jsonObj.getString("PARAM_NB_J_BLEU") + "/300";
			mWhiteDaysRemaining = jsonObj.getString("PARAM_NB_J_BLANC") + "/43";
			mRedDaysRemaining = jsonObj.getString("PARAM_NB_J_ROUGE") + "/22";
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseTempoHistory(JSONObject  jsonObj) {
		// Parse the Tempo history json format
		try {
			// Parse main array value
			JSONArray arrayJson = jsonObj.getJSONArray("dates");
			
			// The map is cleared only after the dates array is found, so a response without it
			// keeps the previous history. A bad element later in the array stops the loop, and
			// only the entries before it are kept.
			mColorHistoryMap.clear();
			// Add each element in history map
			for (int index = 0; index < arrayJson.length(); index++) {
				JSONObject colorObject = arrayJson.getJSONObject(index);
				String date = colorObject.getString("date");
				String couleur = colorObject.getString("couleur");
				// A repeated date overwrites the earlier entry.
				mColorHistoryMap.put(date, TempoColor.getTempoColorFromJsonValue(couleur));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clear all tempo data
	 */
	public void clearTempoData() {
		mBlueDaysRemaining = "";
		mWhiteDaysRemaining = "";
		mRedDaysRemaining = "";
		mRefreshDate = null;
		mTodayColor = TempoColor.UNDECIDED;
		mTomorrowColor = TempoColor.UNDECIDED;
	}
	
	/**
	 * Clear all color history data
	 */
	public void clearColorHistoryData() {
		mColorHistoryMap.clear();
	}
	
	public HashMap<String, TempoColor> getColorHistoryMap() {
		// Returns the field itself rather than a copy, so later parse or clear calls change what
		// the caller holds.
		return mColorHistoryMap;
	}
	
	public void parseDayColorsJson(JSONObject jsonObject) {
		// Parse now the corresponding json format "jsonObject"
		try {
			// If couleurJourJ is missing, neither color changes. If only couleurJourJ1 is missing,
			// today's color is still updated.
			mTodayColor = TempoColor.getTempoColorFromJsonValue(jsonObject.getString("couleurJourJ"));
			mTomorrowColor = TempoColor.getTempoColorFromJsonValue(jsonObject.getString("couleurJourJ1"));
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
		}
	}
	
	public static int getTempoDay(String tempoDate) {
		// tempoDate will be formatted as [year]-[month]-[day]
		return Integer.parseInt(tempoDate.split("-")[2]);
	}
	
	public static int getTempoMonth(String tempoDate) {
		// tempoDate will be formatted as [year]-[month]-[day]
		return Integer.parseInt(tempoDate.split("-")[1]);
	}

	public TempoColor getTodayColor() {
		return mTodayColor;
	}

	public void setTodayColor(TempoColor todayColor) {
		this.mTodayColor = todayColor;
	}

	public TempoColor getTomorrowColor() {
		return mTomorrowColor;
	}

	public void setTomorrowColor(TempoColor tomorrowColor) {
		this.mTomorrowColor = tomorrowColor;
	}

	public String getBlueDaysRemaining() {
		return mBlueDaysRemaining;
	}

	public void setBlueDaysRemaining(String mBlueDaysRemaining) {
		this.mBlueDaysRemaining = mBlueDaysRemaining;
	}

	public String getWhiteDaysRemaining() {
		return mWhiteDaysRemaining;
	}

	public void setWhiteDaysRemaining(String mWhiteDaysRemaining) {
		this.mWhiteDaysRemaining = mWhiteDaysRemaining;
	}

	public String getRedDaysRemaining() {
		return mRedDaysRemaining;
	}

	public void setRedDaysRemaining(String mRedDaysRemaining) {
		this.mRedDaysRemaining = mRedDaysRemaining;
	}

	public Date getRefreshDate() {
		return mRefreshDate;
	}

	public void setRefreshDate(Date mRefreshDate) {
		this.mRefreshDate = mRefreshDate;
	}

	public int getActualTempoYear() {
		// Gives the season at construction time, not at the time of the call.
		return mCurrentTempoYear;
	}
}
