/*
 * A fragment that shows a caption, a DayColorView and a text line for one tempo day color.
 * onAttach takes the host Context as the listener. onViewCreated looks up the three widgets and
 * then calls the listener with this fragment and its tag, so the host can answer by calling
 * setDayColor. setDayColor uses the view fields, so it works only after onViewCreated has run.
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

public class DayColorFragment extends Fragment {
    private static final String LOG_TAG = DayColorFragment.class.getSimpleName();

    private static final String CAPTION_BUNDLE_KEY = "Caption";

    private OnDayColorFragmentListener mListener = null;
    private DayColorView mDayColorCustomView = null;
    private TextView mDayColorTextView = null;

    public DayColorFragment() {
        Log.d(LOG_TAG, "Ctor_1");
    }

    /**
     * The caption is later passed to TextView.setText(int), which reads it as a string resource
     * id, so callers must pass an id such as R.string.x, not a number to display.
     */
    public static DayColorFragment newInstance(int caption) {
        DayColorFragment fragment;

        fragment = new DayColorFragment();
        Bundle args = new Bundle();
        args.putInt(CAPTION_BUNDLE_KEY, caption);

        fragment.setArguments(args);

        return (fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause()");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Log.d(LOG_TAG, "onCreateView()");

        return inflater.inflate(R.layout.fragment_day_color, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LOG_TAG, "onViewCreated()");
        TextView textView = view.findViewById (R.id.day_color_caption_textview);
        // Arguments are always set when the fragment is built through newInstance, which is why
        // this line reads them without a null check.
        textView.setText (getArguments().getInt(CAPTION_BUNDLE_KEY));
        mDayColorCustomView = view.findViewById (R.id.day_color_custom_view);
        mDayColorTextView = view.findViewById (R.id.day_color_textview);
        // The listener is set in onAttach, which runs before onViewCreated. The callback comes
        // after all three view fields are assigned, so the host can call setDayColor from inside
        // it.
        mListener.onDayColorFragmentUpdate(this, this.getTag());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(LOG_TAG, "onAttach()");

        // A host that does not implement the listener fails here at attach time rather than later
        // with a null listener.
        if (context instanceof OnDayColorFragmentListener) {
            mListener = (OnDayColorFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDayColorFragmentListener");
        }
    }

    /**
     * Builds the label from the "day" string, a space, and the color name from
     * tempoColor.getStringId(). It also tints the label with tempoColor.getColorId(). It needs the
     * fragment attached, for getResources, and the view already created.
     */
    public void setDayColor(TempoColor tempoColor) {
        mDayColorCustomView.setTempoColor(tempoColor);
        String dayColorName = getResources().getString (R.string.day) + " " + getResources().getString (tempoColor.getStringId());
        mDayColorTextView.setText(dayColorName);
        mDayColorTextView.setTextColor(getResources().getColor(tempoColor.getColorId()));
    }

    /**
     * Implemented by the host Activity to learn when a fragment's widgets are ready to be filled.
     */
    public interface OnDayColorFragmentListener {
        void onDayColorFragmentUpdate(DayColorFragment dayColorFragment, String tag);
    }
}
