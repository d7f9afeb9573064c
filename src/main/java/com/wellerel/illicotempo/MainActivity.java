package com.wellerel.illicotempo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements DayColorFragment.OnDayColorFragmentListener,
                    DaysRemainingFragment.OnDaysRemainingFragmentListener
{
    public static final String LOG_TAG = MainActivity.class.getSimpleName();
    private static final String DOWNLOADING_BUNDLE_KEY = "downloading";

    /**
     * Obtained the same way as in TempoAppWidget; both download tasks write into it.
     */
    private TempoData sTD = TempoData.getInstance();

    // Views
    private TextView m_nbDaysBleu_TV;
    private TextView m_nbDaysWhite_TV;
    private TextView m_nbDaysRed_TV;

    // Fragments
    public  static final String TODAY_COLOR_FRAGMENT_TAG    = "today_color_fragment";
    public  static final String TOMORROW_COLOR_FRAGMENT_TAG = "tomorrow_color_fragment";
    public  static final String DAYS_REMAINING_FRAGMENT_TAG = "days_remaining_fragment";
    private DayColorFragment      m_TodayColorFragment;
    private DayColorFragment      m_TomorrowColorFragment;
    private DaysRemainingFragment m_DaysRemainingFragment;

    // The last download started, cancelled when this instance is destroyed
    private DownloadTask m_DownloadTask;



    //   d888                d8888                    888 .d8888b.                888       888
    //  d8888               d88888                    888d88P  Y88b               888   o   888
    //    888              d88P888                    888888    888               888  d8b  888
    //    888             d88P 888 .d8888b 888  888  888888         888d888 .d88b. 88888b. 888888 .d88b.  .d8888b
    //    888            d88P  888 88K     888  888  888888         888P"  d88""88b888 "88b888   d8P  Y8bd88P"
    //    888    888888 d88P   888 "Y8888b.888  888  888888    888  888    888  888888  888888   88888888888
    //    888           d8888888888     X88Y88b 888  888 Y88b  d88P  888    Y88..88P888  888Y88b. Y8b.    X88
    //  8888888        d88P     888 88888P'  "Y88888  888  "Y8888P"   888     "Y88P" 888  888 "Y888 "Y8888 88P'

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate(" + savedInstanceState + ")");
        setContentView(R.layout.activity_main);

        // set action bar background
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));

        // Fragments are created and data downloaded only on a fresh start. On recreation, such as
        // after rotation, the fragment manager restores the fragments itself, and the references
        // are reassigned in onDayColorFragmentUpdate. Adding them again here would put duplicates
        // in the containers. A download that the previous instance had running starts again.
        if ( savedInstanceState == null)
        {
            // create fragments and add to layout
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            m_TodayColorFragment = DayColorFragment.newInstance(R.string.today_color_caption);
            // onDayColorFragmentUpdate tells today's fragment from tomorrow's by comparing against
            // these tags.
            ft.add(R.id.today_color_fragment_container, m_TodayColorFragment, TODAY_COLOR_FRAGMENT_TAG);

            m_TomorrowColorFragment = DayColorFragment.newInstance(R.string.tomorrow_color_caption);
            ft.add(R.id.tomorrow_color_fragment_container, m_TomorrowColorFragment, TOMORROW_COLOR_FRAGMENT_TAG);

            m_DaysRemainingFragment = DaysRemainingFragment.newInstance(-1, -1, -1);
            ft.add(R.id.days_remaining_fragment_container, m_DaysRemainingFragment, DAYS_REMAINING_FRAGMENT_TAG);

            // commit() only schedules the transaction; the fragment views appear later, which is
            // why the views are reached through the callbacks rather than here.
            ft.commit();

            getFreshEdfTempoData();
        }
        else if (savedInstanceState.getBoolean(DOWNLOADING_BUNDLE_KEY))
        {
            getFreshEdfTempoData();
        }

        Log.d(LOG_TAG, "Tempo year = "+sTD.getActualTempoYear());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(LOG_TAG, "onStart()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");

        // Runs on every resume to redraw from the shared data. Relies on the text views and color
        // fragments having been handed over by the callbacks, since it dereferences them without
        // checks.
        updateViewsFromTempoData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(LOG_TAG, "onPause()");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(LOG_TAG, "onStop()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DOWNLOADING_BUNDLE_KEY, m_DownloadTask != null && m_DownloadTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy()");
        // Its result would otherwise go to this instance's detached fragments
        if (m_DownloadTask != null)
            m_DownloadTask.cancel(false);
    }


    //
    //      .d8888b.      d8b                               8888888b.          888
    //     d88P  Y88b     Y8P                               888  "Y88b         888
    //     888    888                                       888    888         888
    //     888           888 .d8888b  888d888 8888b.       888    888 8888b.  888888  8888b.
    //     888           888 88K      888P"      "88b      888    888    "88b 888        "88b
    //     888    888888 888 "Y8888b. 888    .d888888      888    888.d888888 888    .d888888
    //     Y88b  d88P     888      X88 888    888  888      888  .d88P888  888 Y88b.  888  888
    //      "Y8888P"      888  88888P' 888    "Y888888      8888888P" "Y888888  "Y888 "Y888888
    //                                                                                     888
    //                                                                                Y8b d88P
    //                                                                                 "Y88P"

    private void getFreshEdfTempoData()
    {
        // execute download task to get tempo's days colors and remaining days
        DownloadTask task = new DownloadTask();
        m_DownloadTask = task;
        // The order of the two arguments matters: doInBackground reads colors from urlStrings[0]
        // and remaining days from urlStrings[1].
        String byColorUrlString = sTD.buildTempoDaysColorsUrlRequest();
        String remainingDaysUrlString = TempoData.URL_TEMPO_DAYS_REMAINING;
        task.execute(byColorUrlString, remainingDaysUrlString);
    }

    // Background AsyncTask to download Data without blocking the UI
    private class DownloadTask extends AsyncTask<String, Void, String>
    {
        /**
         * Result contract: "" when both downloads were parsed, an error message when a request
         * gave no JSON, null when an IOException was thrown. onPostExecute treats anything but ""
         * as a failure.
         */
        @Override
        protected String doInBackground(String... urlStrings)
        {
            try
            {
                JSONObject byColorJo = Utils.loadFromNetwork(urlStrings[0]);
                if ( byColorJo != null)
                {
                    sTD.parseDayColorsJson(byColorJo);

                    // Asked only after the colors were parsed. If this request fails, the colors
                    // already parsed are wiped again by clearTempoData in onPostExecute.
                    JSONObject remainingDayJo = Utils.loadFromNetwork(urlStrings[1]);
                    if ( remainingDayJo != null)
                    {
                        sTD.parseDaysRemainingJson(remainingDayJo);

                        // record time of download
                        sTD.setRefreshDate(new Date());
                        // The refresh date is set only when both requests succeeded.
                        return "";
                    }
                    else
                    {
                        return getResources().getString(R.string.error_get_tempo_days_remaining);
                    }
                }
                else
                {
                    return getResources().getString(R.string.error_get_tempo_days_color);
                }
            } catch (IOException ignored)
            {
            }

            // Reached only through the caught IOException; null tells onPostExecute the request
            // itself failed rather than returning no JSON.
            return null;
        }

        // Executed after the download task has finished
        @Override
        protected void onPostExecute(String error)
        {
            // In case of error (null on network failure), delete current tempo data and report error
            if (error == null || !error.isEmpty())
            {
                // Any failure drops all data, so no stale or half-parsed values are shown.
                sTD.clearTempoData();
                // String.valueOf turns a null result into "null" for the log.
                Log.i(LOG_TAG, String.valueOf(error));
                Toast toast = Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // Views are redrawn after success and failure alike.
            updateViewsFromTempoData();
        }
    }

    /**
     * An empty string from a getter means no data and shows not_available. The getters must not
     * return null, as isEmpty() is called on their results.
     */
    private void updateViewsFromTempoData()
    {
        // update nb of remaining days
        String nbDaysBleu = sTD.getBlueDaysRemaining();
        m_nbDaysBleu_TV.setText(nbDaysBleu.isEmpty() ? getResources().getString(R.string.not_available) : nbDaysBleu);
        String nbDaysWhite = sTD.getWhiteDaysRemaining();
        m_nbDaysWhite_TV.setText(nbDaysWhite.isEmpty() ? getResources().getString(R.string.not_available) : nbDaysWhite);
        String nbDaysRed = sTD.getRedDaysRemaining();
        m_nbDaysRed_TV.setText(nbDaysRed.isEmpty() ? getResources().getString(R.string.not_available) : nbDaysRed);

        // update color fragments
        m_TodayColorFragment.setDayColor(sTD.getTodayColor());
        m_TomorrowColorFragment.setDayColor(sTD.getTomorrowColor());

        // update last refresh date
        TextView lastRefreshDateTV = findViewById(R.id.refresh_date_textview);
        String lastRefreshDateText = getResources().getString(R.string.data_from_edf_server) + " ";
        String lastRefreshString = sTD.getFormattedRefreshDate();
        if( lastRefreshString != null)
            lastRefreshDateTV.setText(lastRefreshDateText.concat(lastRefreshString));
        else
            lastRefreshDateTV.setText(lastRefreshDateText.concat(getResources().getString(R.string.unknown_date)));
    }


    //   d888          d8b 888
    //  d8888          Y8P 888
    //    888             888
    //    888         888 888  .d88b.
    //    888         888 888 d88P"88b
    //    888 888888  888 888 888  888
    //    888         888 888 Y88b 888
    //  8888888       888 888  "Y88888
    //                                888
    //                           Y8b d88P
    //                            "Y88P"

    // -------------- Callbacks for updating views --------------
    @Override
    public void onDayColorFragmentUpdate( DayColorFragment dayColorFragment, String tag )
    {
        Log.d(LOG_TAG, "onDayColorFragmentUpdate()");
        TempoColor tc = TempoColor.UNDECIDED;
        // A tag that matches neither constant keeps UNDECIDED. The stored reference is replaced so
        // later updates go to the instance that made this call.
        if ( TODAY_COLOR_FRAGMENT_TAG.compareTo(tag) == 0)
        {
            tc = sTD.getTodayColor();
            m_TodayColorFragment = dayColorFragment;
        }
        if ( TOMORROW_COLOR_FRAGMENT_TAG.compareTo(tag) == 0)
        {
            tc = sTD.getTomorrowColor();
            m_TomorrowColorFragment = dayColorFragment;
        }

        // update color
        dayColorFragment.setDayColor(tc);
    }

    /**
     * Called with the fragment's three text views, which are kept for updateViewsFromTempoData.
     * Here only a null value shows not_available; an empty one is set as it is.
     */
    @Override
    public void onDaysRemainingFragmentUpdate(TextView nb_days_bleu_tv, TextView nb_days_white_tv, TextView nb_days_red_tv)
    {
        Log.d(LOG_TAG, "onDaysRemainingFragmentUpdate");

        m_nbDaysBleu_TV = nb_days_bleu_tv;
        m_nbDaysWhite_TV = nb_days_white_tv;
        m_nbDaysRed_TV = nb_days_red_tv;

        m_nbDaysBleu_TV.setText(sTD.getBlueDaysRemaining() == null ? getResources().getString(R.string.not_available) : sTD.getBlueDaysRemaining());
        m_nbDaysWhite_TV.setText(sTD.getWhiteDaysRemaining() == null ? getResources().getString(R.string.not_available) : sTD.getWhiteDaysRemaining());
        m_nbDaysRed_TV.setText(sTD.getRedDaysRemaining() == null ? getResources().getString(R.string.not_available) : sTD.getRedDaysRemaining());
    }


    //    .d88888b.                        d8b                   888b     d888                              888
    //   d88P" "Y88b                       Y8P                   8888b   d8888                              888
    //   888     888                                             88888b.d88888                              888
    //   888     888 88888b.   8888b.  888  .d8888b  888       888Y88888P888  .d88b.  88888b.  888  .d88b.  .d88888
    //   888     888 888 "88b     "88b 888 d88P"     88P       888 Y888P 888 d8P  Y8b 888 "88b 888 d88""88bd88" 888
    //   888     888 888  888 .d888888 888 888       888       888  Y8P  888 88888888 888  888 888 888  888888  888
    //   888     888 888  888 888  888 888 Y88b.     888       888   "   888 Y8b.     888  888 888 Y88..88PY88b 888
    //   Y88b. .d88P 888  888 Y888888 888  "Y8888P   888d88P   888       888  "Y8888  888  888 888  "Y88P"  "Y88888
    //    "Y88888P"  888  888  "Y888888   88888P'888888P"     888       888       888 888   SY888888888888  888 888
    //                                                                               Y8b d88P
    //                                                                            "Y88P"

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // Starts another download; the current values stay on screen until it finishes.
            case R.id.resfresh_action:
                getFreshEdfTempoData();
                return true;

            // Clears data locally only; a refresh loads it again.
            case R.id.clear_action:
                sTD.clearTempoData();
                updateViewsFromTempoData();
                return true;

            case R.id.history_action:
                Intent intent = new Intent(this, TempoHistoryActivity.class);
                startActivity(intent);
                return true;

            case R.id.quit_action:
                finish();
                return true;
        }

        // false lets the framework handle any other item.
        return false;
    }
}
