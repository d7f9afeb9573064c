/*
 * Drives a home-screen widget that shows the remaining Tempo day counts and today's and tomorrow's
 * colors. On each update request, onUpdate shows a progress bar, pushes the views to every widget
 * id and starts a DownloadTask. The task fetches two JSON documents into the shared TempoData
 * singleton off the main thread, then onPostExecute either keeps the result or clears the data and
 * shows a toast. In both cases it calls updateAppWidget to refill the views from TempoData. The
 * context, manager and ids cached by onUpdate are what the task and updateAppWidget later use, so
 * onUpdate must run first.
 */
package com.wellerel.illicotempo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class TempoAppWidget extends AppWidgetProvider
{
    public  static final String LOG_TAG           = TempoAppWidget.class.getSimpleName();

    // Caches
    private Context      mContext = null;
    /**
     * Shared TempoData singleton: doInBackground writes parsed results into it on a worker thread,
     * and updateAppWidget reads them back on the main thread.
     */
    private TempoData    sTD      = TempoData.getInstance();
    /**
     * Built on the first onUpdate of this instance and reused after that, so later calls only
     * change visibility and contents.
     */
    private RemoteViews  mRemoteViews = null;
    private AppWidgetManager mAppWidgetManager;
    /**
     * Ids from the latest onUpdate call; updateAppWidget pushes the views to them.
     */
    private int[]        mAppWidgetIds;


    void updateAppWidget()
    {
        Log.d(LOG_TAG, "updateAppWidget()");

        // update nb of remaining days
        String tempoData = sTD.getBlueDaysRemaining();
        // checkTextViewString turns an empty count into the not available text, so "" shows that
        // text and "12" is shown as is.
        mRemoteViews.setTextViewText(R.id.appwidget_nb_days_bleu_textview, checkTextViewString(tempoData));

        tempoData = sTD.getWhiteDaysRemaining();
        mRemoteViews.setTextViewText(R.id.appwidget_nb_days_white_textview, checkTextViewString(tempoData));

        tempoData = sTD.getRedDaysRemaining();
        mRemoteViews.setTextViewText(R.id.appwidget_nb_days_red_textview, checkTextViewString(tempoData));

        // update today's color
        setColorIndicatorImage(mRemoteViews, R.id.appwidget_today_indicator_image, sTD.getTodayColor());

        // update tomorrow's color
        setColorIndicatorImage(mRemoteViews, R.id.appwidget_tomorrow_indicator_image, sTD.getTomorrowColor());

        // Hides the progress bar that onUpdate made visible, once the data have been applied.
        mRemoteViews.setViewVisibility(R.id.appwidget_progress_bar, View.GONE);

        // Instruct the widget manager to update the widget
        for( int appWidgetId : mAppWidgetIds)
            mAppWidgetManager.updateAppWidget(mAppWidgetIds, mRemoteViews);
    }

    // Return "not available" instead of an empty string
    private String checkTextViewString(String s)
    {
        // An empty value means TempoData holds no count for that color.
        return s.isEmpty() ? mContext.getResources().getString(R.string.not_available) : s;
    }

    // Set the color indicator for the specified color
    private static void setColorIndicatorImage(RemoteViews remoteViews, int viewId, TempoColor color)
    {
        // BLUE, WHITE and RED have their own indicator, and the default branch shows the undecided
        // image for UNDECIDED or any other value.
        switch (color)
        {
            case BLUE:
                remoteViews.setImageViewResource(viewId, R.drawable.day_blue_indicator_v2);
                break;

            case WHITE:
                remoteViews.setImageViewResource(viewId, R.drawable.day_white_indicator_v2);
                break;

            case RED:
                remoteViews.setImageViewResource(viewId, R.drawable.day_red_indicator_v2);
                break;

            default:
                remoteViews.setImageViewResource(viewId, R.drawable.day_undecided_indicator_v2);
                break;
        }
    }


    //   d888                 d888                    888             888
    //  d8888                d8888                    888             888
    //    888               d88888                    888             888
    //    888              d88P888                    888             888
    //    888             d88P 888 .d8888b 888  888  888888  .d88b.  888888 .d8888b
    //    888            d88P  888 88K     888  888  888    d8P  Y8b 888    88K
    //    888    888888 d88P   888 "Y8888b.888  888  888    88888888 888    "Y8888b.
    //    888           d8888888888     X88Y88b 888  Y88b.  Y8b.     Y88b.       X88
    //  8888888        d88P     888 88888P'  "Y88888   "Y888  "Y8888   "Y888  88888P'


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Log.d(LOG_TAG, "onUpdate()");

        // Cached so that the download task and updateAppWidget, which run later and have no
        // parameters, can reach them.
        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mAppWidgetIds     = appWidgetIds;

        // The views and their click handler are set up only once per instance; later calls reuse
        // mRemoteViews.
        if (mRemoteViews == null)
        {
            // Build the widget views
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.tempo_app_widget);

            // Clicking tomorrow's indicator requests a widget update

            Intent intent = new Intent(context, TempoAppWidget.class);

            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The ids come from the call that first built the views. They let AppWidgetProvider
            // route the broadcast back to onUpdate for those widgets.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mAppWidgetIds);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras with the current ids.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mRemoteViews.setOnClickPendingIntent(R.id.appwidget_tomorrow_indicator_image, pendingIntent);
        }

        // Make the progress bar visible
        mRemoteViews.setViewVisibility(R.id.appwidget_progress_bar, View.VISIBLE);

        // Instruct the widget manager to update the widget
        for( int appWidgetId : mAppWidgetIds)
            appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);

        // execute download task to get tempo's days colors and remaining days
        DownloadTask task = new DownloadTask();
        // The colors URL is built by TempoData, while the remaining days URL is a fixed constant.
        String byColorUrlString = sTD.buildTempoDaysColorsUrlRequest();
        String remainingDaysUrlString = TempoData.URL_TEMPO_DAYS_REMAINING;
        // execute returns at once; the download runs on a background thread, and onPostExecute
        // then runs on the main thread.
        task.execute(byColorUrlString, remainingDaysUrlString);
    }


    // Background AsyncTask to download Data without blocking the UI
    private class DownloadTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urlStrings)
        {
            try
            {
                // The remaining days request is made only after the colors request returned a JSON
                // object.
                JSONObject byColorJo = Utils.loadFromNetwork(urlStrings[0]);
                if ( byColorJo != null)
                {
                    sTD.parseDayColorsJson(byColorJo);

                    JSONObject remainingDayJo = Utils.loadFromNetwork(urlStrings[1]);
                    if ( remainingDayJo != null)
                    {
                        sTD.parseDaysRemainingJson(remainingDayJo);

                        // record time of download
                        sTD.setRefreshDate(new Date());
                        // An empty string signals success to onPostExecute.
                        return "";
                    }
                    else
                    {
                        // At this point the colors are already parsed into TempoData;
                        // onPostExecute clears them because this message is non-empty.
                        return mContext.getResources().getString(R.string.error_get_tempo_days_remaining);
                    }
                }
                else
                {
                    // A non-empty message names the step that failed and is written to the log.
                    return mContext.getResources().getString(R.string.error_get_tempo_days_color);
                }
            } catch (IOException ignored)
            {
            }

            // Reached only after an IOException, so null stands for a network failure.
            return null;
        }

        // Executed after the download task has finished
        @Override
        protected void onPostExecute(String error)
        {
            // In case of error (null on network failure), delete current tempo data and report error
            if (error == null || !error.isEmpty())
            {
                // On any failure, the old or partly parsed data are dropped, so the widget is
                // drawn from the cleared state.
                sTD.clearTempoData();
                Log.i(LOG_TAG, String.valueOf(error));
                Toast toast = Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // Runs after both success and failure, so the progress bar is always hidden again.
            updateAppWidget();
        }
    }


    /**
     * Only logs; removing widgets releases nothing cached on this instance.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        Log.d(LOG_TAG, "onDeleted()");
    }

    @Override
    public void onEnabled(Context context)
    {
        Log.d(LOG_TAG, "onEnabled()");
    }

    @Override
    public void onDisabled(Context context)
    {
        Log.d(LOG_TAG, "onDisabled()");
    }
}
