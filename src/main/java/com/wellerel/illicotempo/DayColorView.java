/*
 * A custom view that draws a half dial. Three 60° ring sectors, blue, white and red, run across
 * the top half of a circle whose center sits near the bottom of the view. The sector matching the
 * current TempoColor is drawn thicker and gets a gray pointer from the center. onMeasure records
 * mWidth and mHeight, and onDraw derives the center and radius from them, so the geometry follows
 * the last measurement. setTempoColor stores the color and invalidates the view to trigger a
 * redraw. A single Paint and Path are reused across draws, so each drawing step sets the paint
 * state it needs.
 */
package com.wellerel.illicotempo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DayColorView extends View{

    static float CIRCLE_SCALE = 0.9f; //Vertical position of the center as a fraction of height
    static float POINTER_SCALE = 0.9f; //Scale pointer to 90% of radius
    static float OUTTER_BOLD_CIRCLE_OFFSET = 0.01f; //Scale bold outter circle to 99% of radius
    static float OUTTER_CIRCLE_OFFSET = 0.03f; //Scale outter circle to 97% of radius
    static float INNER_BOLD_CIRCLE_OFFSET = 0.15f; //Scale inner bold circle to 85% of radius
    static float INNER_CIRCLE_OFFSET = 0.13f; //Scale inner circle to 87% of radius

    private static final String LOG_TAG = DayColorView.class.getSimpleName();
    /**
     * Incremented in onMeasure and zeroed in onDraw.
     */
    private int mMeasureCount = 0;

    float mCx;   //Middle of width
    float mCy;   //Vertical position of the center
    private float mRadius = 100f; //Used for pointer length and inner and outter circle.

    private TempoColor mTempoColor;

    private int mWidth = 0;
    private int mHeight = 0;

    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    private RectF mOutterCircle = new RectF ();
    private RectF mInnerCircle = new RectF ();

    private RectF mOutterBoldCircle = new RectF();
    private RectF mInnerBoldCircle = new RectF();

    public DayColorView(Context context) {
        super(context);
        Log.d (LOG_TAG, "Ctor 1");
        init (null, 0);
    }

    public DayColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d (LOG_TAG, "Ctor 2");
       init (attrs, 0);
    }

    public DayColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d (LOG_TAG, "Ctor 3");
        init (attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Until setTempoColor is called, none of the three sectors matches this value, so all draw
        // thin and no pointer line appears.
        mTempoColor = TempoColor.UNDECIDED;
    }

    /**
     * The box half-size is radius*(1-offset). For example, radius 100 with offset 0.03 gives a box
     * from cx-97 to cx+97, a circle of radius 97.
     */
    static private void setCircleBbox (RectF rectCircle_p, float offset, float cx, float cy, float radius)
    {
        rectCircle_p.set(cx+ (radius *(offset-1f)), cy+ (radius *(offset-1f)), cx + (radius *(1f-offset)), cy + (radius *(1f-offset)));
    }

    public TempoColor getTempoColor() {
        return mTempoColor;
    }

    /**
     * invalidate() schedules onDraw, which is the only place the new color is read.
     */
    public void setTempoColor(TempoColor mTempoColor) {
        this.mTempoColor = mTempoColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d (LOG_TAG, "onDraw()");

        // Geometry is recomputed on every draw from the measured size. For example, width 400 and
        // height 300 give mCx 200, mCy 270 and radius min(200, 270) = 200.
        mMeasureCount = 0;
        this.setBackgroundColor(getResources().getColor(R.color.tempo_gray_bg));

        // mWidth / 2 is integer division before widening to float, so an odd width of 401 gives
        // 200.
        mCx= mWidth/2;                //Middle of width
        mCy= mHeight* CIRCLE_SCALE;
        // Taking the minimum keeps the arch within the width and keeps its top, at mCy - mRadius,
        // at or below the top edge, since mCy is at most 0.9 of the height.
        mRadius= Math.min(mCx, mCy);

        // With radius 200, the normal band runs from radius 194 down to 174, which is 20 px thick.
        // The bold band runs from 198 down to 170, which is 28 px thick, so the selected sector
        // sticks out on both sides.
        setCircleBbox(mOutterCircle, OUTTER_CIRCLE_OFFSET, mCx, mCy, mRadius);
        setCircleBbox(mInnerCircle, INNER_CIRCLE_OFFSET, mCx, mCy, mRadius);
        setCircleBbox(mOutterBoldCircle, OUTTER_BOLD_CIRCLE_OFFSET, mCx, mCy, mRadius);
        setCircleBbox(mInnerBoldCircle, INNER_BOLD_CIRCLE_OFFSET, mCx, mCy, mRadius);

        //Reset paint
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.tempo_gray_bg));
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setShader(null);

        mPaint.setColor(getResources().getColor(R.color.tempo_blue_day_bg));
        // Canvas angles grow clockwise from the positive x axis, and arcs start at 180 +
        // startAngle. Blue therefore spans 180–240 (upper left), white 240–300 (top) and red
        // 300–360 (upper right).
        drawDayColorArc (canvas, 0.0f, 60.0f, isTempoColor(TempoColor.BLUE));

        mPaint.setColor(getResources().getColor(R.color.tempo_white_day_bg));
        drawDayColorArc (canvas, 60.0f, 60.0f, isTempoColor(TempoColor.WHITE));

        mPaint.setColor(getResources().getColor(R.color.tempo_red_day_bg));
        drawDayColorArc (canvas, 120.0f, 60.0f, isTempoColor(TempoColor.RED));
    }

    /**
     * Plain reference comparison of the TempoColor values.
     */
    private boolean isTempoColor (TempoColor tempoColor)
    {
        return mTempoColor==tempoColor;
    }

    /**
     * Draws the outer arc forward, then the inner arc backward with a negative sweep. With
     * forceMoveTo false, arcTo joins the two with a straight line, and close() seals a ring
     * sector. After the sector, it always draws the center hub and draws the pointer line only for
     * the bold sector.
     */
    public void drawDayColorArc(Canvas canvas, float startAngle, float sweepAngle, boolean boldArc) {
        mPath.reset();
        if (boldArc) {
            mPath.arcTo(mOutterBoldCircle, 180+startAngle, sweepAngle, false);
            mPath.arcTo(mInnerBoldCircle, 180+startAngle+sweepAngle, -sweepAngle, false);
        } else {
            mPath.arcTo(mOutterCircle, 180.0f+startAngle, sweepAngle, false);
            mPath.arcTo(mInnerCircle, 180.0f+startAngle+sweepAngle, -sweepAngle, false);
        }
        mPath.close();

        canvas.drawPath(mPath, mPaint);

        // Converts to a counterclockwise math angle pointing at the sector middle. For start
        // angle 0 this gives 150°, which is the same direction as canvas angle 210°.
        drawPointer(canvas, 180.0f - 30.0f - startAngle, boldArc);
    }

    /**
     * angleDegree is a counterclockwise math angle, so the endpoint subtracts the sine from mCy
     * because screen y grows downward. With angle 90, which is the white sector, the line goes
     * straight up by 0.9 of the radius.
     */
    private void drawPointer (Canvas canvas, float angleDegree, boolean hasPointer)
    {
        // Clears any shader left on the shared paint so the pointer and hub draw in flat gray.
        mPaint.setShader(null);

        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(mRadius *0.018f);

        if (hasPointer) {
            float pointerLength = mRadius * POINTER_SCALE;
            double pointerAngle = (angleDegree * Math.PI) / 180f;
            float pointerCosVal = (float) Math.cos(pointerAngle);
            float pointerSinVal = (float) Math.sin(pointerAngle);
            canvas.drawLine(mCx, mCy,
                    mCx + (pointerLength * pointerCosVal),
                    mCy - (pointerLength * pointerSinVal), mPaint);
        }
        // The hub is a filled gray disc of 0.08 of the radius with a dark gray outline, plus a
        // smaller 0.02 ring. It is drawn on every sector call, at the same spot each time.
        canvas.drawCircle (mCx, mCy, mRadius *0.08f, mPaint);

        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle (mCx, mCy, mRadius *0.08f, mPaint);
        canvas.drawCircle (mCx, mCy, mRadius *0.02f, mPaint);
        // Restores FILL because the next drawDayColorArc call sets only the color before filling
        // its sector path.
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets a radial shader centered at (mRadius, mRadius) with radius mRadius - 5. It holds
     * colorStart out to 60% of that radius, blends to colorEnd at 95%, and clamps beyond that.
     */
    public void setGradient(int colorStart, int colorEnd) {
        mPaint.setShader(new RadialGradient(mRadius, mRadius, mRadius-5, new int[]{
                colorStart, colorEnd}, new float[]{0.6f, 0.95f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The 100 px defaults apply for UNSPECIFIED mode and for square or unknown orientations
        // under AT_MOST.
        int desiredWidth = 100;
        int desiredHeight = 100;

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        Resources resources;

        //Measure Width
        if (widthMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            mWidth = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            resources = getResources();
            // Under AT_MOST, portrait and undefined take the full available width and landscape
            // takes half. For example, a 1800 px landscape limit gives 900.
            switch (resources.getConfiguration().orientation) {
                case Configuration.ORIENTATION_UNDEFINED:
                case Configuration.ORIENTATION_PORTRAIT:
                    desiredWidth = widthSize;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    desiredWidth = widthSize / 2;
                    break;
                case Configuration.ORIENTATION_SQUARE:
                default:
                    break;
            }
            mWidth = Math.min (desiredWidth, widthSize);
        } else {
            //Be whatever you want
            mWidth = desiredWidth;
        }

        //Measure Height
        if (heightMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            mHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            //Can't be bigger than...

            resources = getResources();
            // Height uses the opposite split: portrait takes half and landscape or undefined take
            // the full limit. For example, a portrait limit of 1080 by 1800 measures 1080 by 900.
            switch (resources.getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    desiredHeight = heightSize/2;
                    break;
                case Configuration.ORIENTATION_UNDEFINED:
                case Configuration.ORIENTATION_LANDSCAPE:
                    desiredHeight = heightSize;
                    break;
                case Configuration.ORIENTATION_SQUARE:
                default:
                    break;
            }
            mHeight = Math.min (desiredHeight, heightSize);
        } else {
            //Be whatever you want
            mHeight = desiredHeight;
        }

        //MUST CALL THIS
        mMeasureCount++;
        // The stored mWidth and mHeight are also what onDraw uses for the geometry.
        setMeasuredDimension(mWidth, mHeight);
    }
}
