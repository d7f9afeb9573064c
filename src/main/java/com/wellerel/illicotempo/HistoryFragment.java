/*
 * A fragment that hosts a TempoCalendarView for a color history. The orientation passed to
 * newInstance is read back in onCreate. After the view is created, the fragment grabs the calendar
 * view and notifies the listener with itself and its tag. The host then calls updateCalendarView
 * with a map of string keys to colors and a year. That method pushes both into the calendar and
 * invalidates it to redraw, so it must run only after onViewCreated.
 */
package com.wellerel.illicotempo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class HistoryFragment extends Fragment
{
    public static final String LOG_TAG = HistoryFragment.class.getSimpleName();

    private static final String ORIENTATION_BUNDLE_KEY = "orientation";

    /**
     * Stays at ORIENTATION_UNDEFINED when the fragment has no arguments.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    private OnHistoryFragmentListener mListener;
    private TempoCalendarView mTempoCalendarView;

    public HistoryFragment (){ }

    public static HistoryFragment newInstance(int orientation)
    {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();

        args.putInt(ORIENTATION_BUNDLE_KEY, orientation);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mOrientation = getArguments().getInt(ORIENTATION_BUNDLE_KEY);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return (inflater.inflate(R.layout.fragment_history, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LOG_TAG, "onViewCreated()");

        mTempoCalendarView = view.findViewById (R.id.tempo_calendar_custom_view);
        // The calendar field is assigned before the callback, so the host may call
        // updateCalendarView from inside it.
        mListener.onHistoryFragmentUpdate(this, this.getTag());
    }

    public void updateCalendarView(HashMap<String, TempoColor> tempoColorHashMap, int numYear)
    {
        // Both setters run before invalidate() so the redraw sees the new map and year together.
        mTempoCalendarView.setColorHistoryMap (tempoColorHashMap);
        mTempoCalendarView.setCurTempoYear(numYear);
        mTempoCalendarView.invalidate();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than with a null
        // listener in onViewCreated.
        if(context instanceof OnHistoryFragmentListener)
            mListener = (OnHistoryFragmentListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnHistoryFragmentListener");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnHistoryFragmentListener {
        void onHistoryFragmentUpdate (HistoryFragment historyFragment, String tag);
    }
}
