/*
 * Draws the history of a Tempo year as a grid, with one column per month and one row per day in
 * portrait, and the axes swapped otherwise. onMeasure stores the size, onDraw splits it into equal
 * cells plus one header column and one header row, shades weekend cells, and writes day numbers
 * and month abbreviations in the headers. A colored dot is then drawn for each date in the history
 * map at its cell. Callers set the year and the map with the setters before the view draws; until
 * a year above zero is set, every cell gets the same light background. The orientation is read
 * once at construction.
 */
package com.wellerel.illicotempo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TempoCalendarView extends View
//==================================
{
    private static final String LOG_TAG = TempoCalendarView.class.getSimpleName();

    // View layout
    private static final  int NB_MONTH = 12;  // Tempo year has 12 months from September to August
    private static final  int NB_DAYS  = 31;  // a month has no more than 31 days
    /**
     * Lookup by month number minus one. For example, March is index 2 and gives column 7, counting
     * from 1, which places it in the seventh grid column.
     */
    static final int[] sMonthToColumn = {5,6,7,8,9,10,11,12,1,2,3,4};  // column of each month, January first (September is column 1)
    /**
     * Inverse of sMonthToColumn by zero-based column. Column 4 gives January, which
     * getTempoDayOfWeek places in the next calendar year.
     */
    static final int[] sColumnToMonth = {9,10,11,12,1,2,3,4,5,6,7,8};  // month number (1..12) of each column, September first

    private Paint              mPaint = new Paint();

    private int                mWidth = 0;
    private int                mHeight = 0;
    int                        mBlack, mGray1, mGray2;
    PointF                     mDotCenter = new PointF();
    /**
     * Cell width and height in pixels, recomputed by each onDraw and read by setDotCenterFromDate
     * through drawColorHistoryDots.
     */
    float                      mCw = 0, mCh = 0;
    private int                mMeasureCount = 0;          // DEBUG
    /**
     * Read once in init, so the grid layout follows the configuration that was in force when the
     * view was created.
     */
    private int                mOrientation = 0;

    private int                mCurTempoYear = 0;
    /**
     * Keys are date strings that TempoData.getTempoDay and getTempoMonth decode; each key gives
     * one dot.
     */
    private HashMap<String, TempoColor>	mColorHistoryMap = null;

    // Large enough to draw color dots maximal size
    private static float COLOR_DOT_SCALE = 0.1f;

    // Used for getting tempo calendar day of week
    Calendar mCalendar = new GregorianCalendar();


    //============================================
    // Constructors
    //============================================

    public TempoCalendarView(Context context) {
        super(context);
        init(null, 0);
    }

    public TempoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TempoCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle)
    {
        mBlack      = getResources().getColor(android.R.color.black);
        mGray1      = getResources().getColor(R.color.tempo_light_gray_bg);
        mGray2      = getResources().getColor(R.color.tempo_dark_gray_bg);
        mOrientation = getResources().getConfiguration().orientation;
        // Non-lenient, so an impossible date such as February 30 throws when read instead of
        // rolling into March, which getTempoDayOfWeek relies on.
        mCalendar.setLenient(false);
    }


    //============================================
    // Sets and overrides
    //============================================

    public void setCurTempoYear(int curTempoYear)
    {
        // A value of zero or below turns off weekend shading in onDraw.
        this.mCurTempoYear = curTempoYear;
    }

    public void setColorHistoryMap(HashMap<String, TempoColor> colorHistoryMap)
    {
        // The map is kept by reference and read at each draw; invalidate is not called here.
        this.mColorHistoryMap = colorHistoryMap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Log.d(LOG_TAG, "onDraw()");

        mPaint.reset();
        mPaint.setStyle(Style.FILL);
        mPaint.setAntiAlias(true);

        String s;

        int nbCols;
        int nbRows;

        // Portrait gives 12 columns by 31 rows; other orientations give 31 columns by 12 rows,
        // with slightly narrower text.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mPaint.setTextScaleX(0.9f);
            nbCols = NB_MONTH;
            nbRows = NB_DAYS;
        }
        else
        {
            mPaint.setTextScaleX(0.8f);
            nbCols = NB_DAYS;
            nbRows = NB_MONTH;
        }

        // cell width and height
        mCw = mWidth / (nbCols + 1);
        // One extra column and row hold the headers. With a width of 1080 in portrait, 1080 / 13 =
        // 83 by integer division, so each cell is 83 pixels wide before the 2-pixel gap.
        mCh = mHeight / (nbRows + 1);

        float cell_width  = mCw - 2;
        float cell_height = mCh - 2;
        float x = mCw;
        float y = mCh;

        // configure text paint
        mPaint.setTextSize(Math.min(cell_width, cell_height) * 0.85f);

        String[] monthAbbrev = getResources().getStringArray(R.array.month_abbrev);

        // Cells start at (mCw, mCh), leaving the first cell-sized strip on the left and top for
        // the header text.
        for ( int row = 0; row < nbRows; row++)
        {
            x = mCw;

            for (int col = 0; col<nbCols; col++)
            {
                if ( mCurTempoYear > 0)  // Year number explicitly set
                {
                    int dayOfWeek;
                    if ( mOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        // darker background for week ends
                        dayOfWeek = getTempoDayOfWeek(row, col);
                    }
                    else
                    {
                        // In landscape the column is the day and the row is the month, so the
                        // arguments are swapped to match getTempoDayOfWeek(day index, month
                        // column).
                        dayOfWeek = getTempoDayOfWeek(col, row);
                    }

                    // Days that do not exist get 12 from getTempoDayOfWeek, which matches neither
                    // weekend constant, so they stay light gray.
                    if ( (dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY) )
                        mPaint.setColor(mGray2);
                    else
                        mPaint.setColor(mGray1);

                } else
                    // set cell back ground
                    mPaint.setColor(mGray1);

                canvas.drawRect(x, y, x + cell_width, y + cell_height, mPaint);

                if (col == 0)
                {
                    // draw cell text in first column
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        s = String.format("%02d", row + 1);
                    }
                    else
                    {
                        s = monthAbbrev[row];
                    }
                    mPaint.setColor(mBlack);
                    // Row labels are centered in the left header strip, whose width is one cell,
                    // and sit on this row's baseline.
                    canvas.drawText(s, (mCw - mPaint.measureText(s)) / 2, y + cell_height - 2, mPaint);
                }

                if (row == 0)
                {
                    // draw cell text in first row
                    mPaint.setColor(mBlack);
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        s = monthAbbrev[col];
                    } else
                    {
                        s = String.format("%02d", col + 1);
                    }
                    // Column labels are drawn only during the first row, inside the top header
                    // strip above the grid.
                    canvas.drawText(s, x + (mCw - mPaint.measureText(s)) / 2, cell_height - 2, mPaint);
                }

                x += mCw;
            }

            y += mCh;
        }

        // At the end draw colors history
        float r = (float) Math.sqrt(mCw * mCh * COLOR_DOT_SCALE) / 2;
        // The radius grows with the square root of the cell area. With cells of 83 by 50, sqrt(83
        // × 50 × 0.1) ≈ 20.4, so r ≈ 10.2.
        drawColorHistoryDots(canvas, r);
    }

    private void drawColorHistoryDots(Canvas canvas, float r)
    //-------------------------------------------------------
    {
        if (mColorHistoryMap != null)
        {
            // setDotCenterFromDate gives the cell's top-left corner; adding half a cell moves the
            // dot to the cell center.
            float x = mCw / 2;
            float y = mCh / 2;
            for (String tempoDateString : mColorHistoryMap.keySet())
            {
                TempoColor tc = mColorHistoryMap.get(tempoDateString);
                setDotCenterFromDate(tempoDateString);

                // The dot color is the background color resource of the day's TempoColor.
                mPaint.setColor(getResources().getColor(tc.getColorId()));
                canvas.drawCircle(mDotCenter.x + x, mDotCenter.y + y, r, mPaint);
            }
        }
    }

    /**
     * Returns a Calendar day-of-week constant for a zero-based day index and a zero-based month
     * column. Months from September to December take the Tempo year itself, and January to August
     * take the following year.
     */
    private int getTempoDayOfWeek(int row, int col)
    //-------------------------------------------
    {
        // set the calendar Date to the cell date
        mCalendar.set(Calendar.YEAR, TempoCalendarView.sColumnToMonth[col] >= 9 ? mCurTempoYear : mCurTempoYear + 1);
        mCalendar.set(Calendar.MONTH, TempoCalendarView.sColumnToMonth[col] - 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, row + 1);

        try {
            return mCalendar.get(Calendar.DAY_OF_WEEK);
        }
        catch(IllegalArgumentException iae)
        {
            // Calendar.get throws here for a day past the month's end, because the calendar is
            // non-lenient.
            return 12;   // not a day of week when the day is out of the month range
        }
    }

    private void setDotCenterFromDate(String tempoDateString)
    //-------------------------------------------------------
    {
        // Day and month are 1-based; the day doubles as a row index because the grid starts one
        // cell in.
        int day = TempoData.getTempoDay(tempoDateString);
        int month = TempoData.getTempoMonth(tempoDateString);
        float x, y;

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Multiplying by the 1-based column skips the header column; for March, column 7 gives
            // x = 7 × mCw.
            x = mCw * (sMonthToColumn[month - 1]);
            y = mCh * day;
        }
        else
        {
            x = mCw * day;
            y = mCh * (sMonthToColumn[month - 1]);
        }

        mDotCenter.set(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    //-------------------------------------------------------------------
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //get the available size of child view
        int childWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        //get the width mode of child view
        int childWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        //get the height mode of child view
        int childHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // EXACTLY takes the given size, AT_MOST caps it at 10000, and UNSPECIFIED uses 10000.
        // onDraw later divides the stored value into cells.
        if ( childWidthMode == MeasureSpec.EXACTLY )
            mWidth = childWidthSize;
        else
            if ( childWidthMode == MeasureSpec.AT_MOST )
                mWidth = Math.min(10000, childWidthSize);
            else
                mWidth = 10000;

        if ( childHeightMode == MeasureSpec.EXACTLY )
            mHeight = childHeightSize;
        else
            if ( childHeightMode == MeasureSpec.AT_MOST )
                mHeight = Math.min(10000, childHeightSize);
            else
                mHeight = 10000;

        mMeasureCount++;

        //MUST CALL THIS
        setMeasuredDimension(mWidth, mHeight);
    }
}
