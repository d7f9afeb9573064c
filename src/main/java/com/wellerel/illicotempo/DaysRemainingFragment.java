/*
 * A fragment for the remaining day counts of each color. newInstance packs the blue, white and red
 * counts into arguments, and onCreate copies them into fields. onAttach takes the host as the
 * listener and onDetach clears it. In onViewCreated, the fragment finds the three count TextViews
 * and hands them to the listener, so the host fills them in. The callback relies on onViewCreated
 * running between onAttach and onDetach.
 */
package com.wellerel.illicotempo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DaysRemainingFragment extends Fragment {

    private static final String LOG_TAG = DaysRemainingFragment.class.getSimpleName();
    /**
     * The keys are private, so newInstance and onCreate must keep using the same constants for the
     * counts to round-trip.
     */
    private static final String NB_DAY_BLUE_BUNDLE_KEY = "NbDayBlue";
    private static final String NB_DAY_WHITE_BUNDLE_KEY = "NbDayWhite";
    private static final String NB_DAY_RED_BUNDLE_KEY = "NbDayRed";

    private OnDaysRemainingFragmentListener mListener = null;
    private int mNbDayBlue;
    private int mNbDayWhite;
    private int mNbDayRed;

    public DaysRemainingFragment() {
        // Required empty public constructor
    }

    public static DaysRemainingFragment newInstance(int nbDayBlue, int nbDayWhite, int nbDayRed) {
        DaysRemainingFragment fragment = new DaysRemainingFragment ();
        Bundle args = new Bundle();
        args.putInt(NB_DAY_BLUE_BUNDLE_KEY, nbDayBlue);
        args.putInt(NB_DAY_WHITE_BUNDLE_KEY, nbDayWhite);
        args.putInt(NB_DAY_RED_BUNDLE_KEY, nbDayRed);
        fragment.setArguments(args);

       return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is created without newInstance, as the framework does through the
        // empty constructor on restore, the arguments it was given are used. With no arguments at
        // all, the counts keep the int default of 0.
        if (getArguments() != null) {
            mNbDayBlue = getArguments().getInt(NB_DAY_BLUE_BUNDLE_KEY);
            mNbDayWhite = getArguments().getInt(NB_DAY_WHITE_BUNDLE_KEY);
            mNbDayRed = getArguments().getInt(NB_DAY_RED_BUNDLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_days_remaining,
                container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LOG_TAG, "onViewCreated()");

        TextView nbDayBlueTextView;
        nbDayBlueTextView = view.findViewById(R.id.nb_days_bleu_textview);

        TextView nbDayWhiteTextView;
        nbDayWhiteTextView = view.findViewById(R.id.nb_days_white_textview);

        TextView nbDayRedTextView;
        nbDayRedTextView = view.findViewById(R.id.nb_days_red_textview);

        // The fragment fills none of the TextViews itself. Their content depends entirely on the
        // host's implementation of this callback.
        mListener.onDaysRemainingFragmentUpdate(nbDayBlueTextView,nbDayWhiteTextView, nbDayRedTextView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDaysRemainingFragmentListener) {
            // Any Context that does not implement the listener fails here at attach time.
            mListener = (OnDaysRemainingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDaysRemainingFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference drops the link to the host Activity once the fragment is
        // detached.
        mListener = null;
    }

    public interface OnDaysRemainingFragmentListener {
        void onDaysRemainingFragmentUpdate(TextView nbDayBlueTextView, TextView nbDayWhiteTextView, TextView nbDayRedTextView);
    }
}
