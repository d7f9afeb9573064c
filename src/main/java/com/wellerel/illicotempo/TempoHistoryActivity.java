/*
 * Shows one Tempo season's color history in a calendar fragment, and a spinner lets the user pick
 * among the last five seasons. Picking a different season or tapping refresh starts a background
 * download. Its result is parsed into the shared TempoData history map, and the fragment is then
 * redrawn with that map and the selected season year. The chosen year, and whether a download was
 * running, are saved across recreation. A pending download is cancelled when the activity is
 * destroyed.
 */
package com.wellerel.illicotempo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TempoHistoryActivity extends AppCompatActivity implements HistoryFragment.OnHistoryFragmentListener,
																		AdapterView.OnItemSelectedListener {
	private static final String LOG_TAG = TempoHistoryActivity.class.getSimpleName();
	private static final String LAST_TEMPO_YEAR_BUNDLE_KEY = "last_temo_year";
	private static final String DOWNLOADING_BUNDLE_KEY = "downloading";
	public static final String HISTORY_FRAGMENT_TAG = "history_fragment";
	
	private HistoryFragment mHistoryFragment = null;
	/**
	 * Shared through TempoData.getInstance, so the history map read here is the one the download
	 * task fills.
	 */
	TempoData sTD = TempoData.getInstance();
	/**
	 * Zero until a season is chosen or restored; onItemSelected compares against it to decide
	 * whether to download.
	 */
	private int mCurrentHistoryYear = 0;
	/**
	 * The last download started, cancelled when this instance is destroyed.
	 */
	private DownloadTempoHistoryTask mDownloadTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(LOG_TAG,"onCreate(" + savedInstanceState + ")");
		
		setContentView(R.layout.activity_tempo_history);

		// Inject fragment if not already done (i.e. when activity is just created)
		if (savedInstanceState == null) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// On a fresh start the fragment is created here. After recreation, only
			// onHistoryFragmentUpdate assigns mHistoryFragment, when the restored fragment reports
			// back.
			mHistoryFragment = HistoryFragment.newInstance(getResources().getConfiguration().orientation);
			fragmentTransaction.add(R.id.history_fragment_container, mHistoryFragment, HISTORY_FRAGMENT_TAG);
			fragmentTransaction.commit();
		} else {
			// Otherwise restore the last views information
			mCurrentHistoryYear = savedInstanceState.getInt(LAST_TEMPO_YEAR_BUNDLE_KEY);
			// and start again a download that the previous instance had running
			if (savedInstanceState.getBoolean(DOWNLOADING_BUNDLE_KEY)) {
				// The new task reports to this instance, since the previous instance cancelled its
				// own task in onDestroy.
				getFreshEdfTempoData();
			}
		}
		
		// Runs in both cases; the spinner's selection callback then decides whether a download is
		// needed.
		populateSpinner();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(LOG_TAG,"onStart()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOG_TAG,"onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG,"onPause()");
	}
	
    @Override
    protected void onStop() {
        super.onStop();
		Log.d(LOG_TAG,"onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		Log.d(LOG_TAG,"onDestroy()");
		// Its result would otherwise go to this instance's detached fragment
		if (mDownloadTask != null) {
			// With false, a network call already under way is allowed to finish, but AsyncTask
			// then skips onPostExecute.
			mDownloadTask.cancel(false);
		}
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
		Log.d(LOG_TAG,"onSaveInstanceState()");
        bundle.putInt(LAST_TEMPO_YEAR_BUNDLE_KEY, mCurrentHistoryYear);
        // True only while the task is pending or running, which makes onCreate start a new
        // download after recreation.
        bundle.putBoolean(DOWNLOADING_BUNDLE_KEY, mDownloadTask != null && mDownloadTask.getStatus() != AsyncTask.Status.FINISHED);
    }
	
	@Override
	public void onHistoryFragmentUpdate(HistoryFragment historyFragment, String tag) {
		mHistoryFragment = historyFragment;
		// The fragment calls this when it is ready, and it is drawn with whatever history is
		// loaded at that moment, even if a download is still pending.
		mHistoryFragment.updateCalendarView(sTD.getColorHistoryMap(), mCurrentHistoryYear);
	}

	private void populateSpinner() {
		final Spinner spinner = findViewById(R.id.year_set_spinner);
	    spinner.setOnItemSelectedListener(this);
	    List<String> categories = new ArrayList<String>();
	    final int currentTempoYear = sTD.getActualTempoYear();
	    // Lists five seasons, newest first: for a current season starting in Y, the entries run
	    // from Y to Y+1 down to Y-4 to Y-3.
	    for (int index = 0; index < 5; index++) {
	    	final int firstYear = currentTempoYear - index;
			categories.add(String.valueOf(firstYear) + "-" + String.valueOf(firstYear + 1));
	    }

	    // Creating adapter for spinner
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
	    dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);

	    // attaching data adapter to spinner
	    spinner.setAdapter(dataAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// On selecting a spinner item
        String item = parent.getItemAtPosition(position).toString();

		final TextView calendarCaption = findViewById(R.id.tempo_calendar_caption);
        calendarCaption.setText(getResources().getString(R.string.tempo_year) + " " + item);

        // Extract the tempo year (as in <year>-<year + 1>
        final int yearHistory = Integer.parseInt (item.substring(0, 4));
        // On a fresh start mCurrentHistoryYear is 0, so the first selection downloads. After a
        // restore it holds the saved year, so selecting that year again starts nothing.
        if (yearHistory != mCurrentHistoryYear) {
        	// Update the corresponding history data
        	mCurrentHistoryYear = yearHistory;
        	getFreshEdfTempoData();
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tempo_history, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.resfresh_action:
				// Refetches the season currently selected.
				getFreshEdfTempoData();
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
	
	private void getFreshEdfTempoData() {
		// Each call starts a new task and replaces mDownloadTask, so onDestroy and
		// onSaveInstanceState only see the latest one.
		final DownloadTempoHistoryTask downloadTempo = new DownloadTempoHistoryTask();
		mDownloadTask = downloadTempo;
		downloadTempo.execute(sTD.buildTempoHistoryUrlRequest(mCurrentHistoryYear));
	}

	private class DownloadTempoHistoryTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			final JSONObject tempoHistoryJsonObject;
			try {
				// Runs on the background thread; the parse into the shared TempoData also happens
				// here, before onPostExecute reads the map on the main thread.
				tempoHistoryJsonObject = Utils.loadFromNetwork(params[0]);
			} catch (IOException e) {
				// Null marks a network error for onPostExecute.
				return null;
			}
			if (tempoHistoryJsonObject != null) {
				sTD.parseTempoHistory(tempoHistoryJsonObject);
				sTD.setRefreshDate(new Date());
				// An empty string means success; onPostExecute treats any other result as a
				// failure.
				return "";
			} else {
				// loadFromNetwork returns null when the download or the JSON parse fails, and that
				// case ends here with a non-empty message.
				return getResources().getString(R.string.error_get_tempo_history);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure (null on a network error), the history is emptied so the calendar does not
			// show another season's colors.
			if (result == null || !result.isEmpty()) {
				// No data !
				sTD.clearColorHistoryData();
				// String.valueOf logs the text "null" when the failure came from a network
				// exception.
				Log.i(LOG_TAG, String.valueOf(result));
				Toast toast = Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Update calendar
			mHistoryFragment.updateCalendarView (sTD.getColorHistoryMap(), mCurrentHistoryYear);
		}
	}
}
