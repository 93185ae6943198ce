/*
 * Draws an overlay on top of the ZXing viewfinder: green corner brackets around a fixed square,
 * and a horizontal gradient line that steps down through that square on each redraw. init sizes
 * the square once from the display metrics at construction. onDraw lets the superclass paint
 * first, then draws the brackets and the line. It then schedules its own next redraw of just that
 * square, so the line moves one step per scheduled redraw and wraps back to the top.
 */
package com.dornetia.mupscan.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.dornetia.mupscan.R;

public class CVFV extends ViewfinderView {

    /**
     * Delay in milliseconds given to postInvalidateDelayed, so each draw asks for the next one
     * five seconds later.
     */
    private static long CUSTOME_ANIMATION_DELAY = 5000L;

    private LinearGradient mLinearGradient;
    /**
     * Offset in pixels of the scan line below the square's top edge; kept between draws and reset
     * to 0 once it passes the square's height.
     */
    private int mScanLinePosition = 0;

    private Rect FocusedScanRect;
    private Rect nowScanRect;
    private int mLineColor = getContext().getResources().getColor(R.color.c_a_green);
    /**
     * Thickness of the bracket strips: 2 dp converted to pixels with the display density, e.g.
     * 5.25 px at density 2.625.
     */
    private float mLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    /**
     * Each bracket arm is this fraction of the square's side, e.g. 0.05 × 367 ≈ 18.35 px.
     */
    private float mLineRate = 0.05f;


    /**
     * Pixels the scan line moves per redraw (3 dp); the sum is stored in an int, so the fraction
     * is dropped each step, e.g. 7.875 px advances by 7.
     */
    private float mScanLineDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    /**
     * Gradient stops for the three entries of mScanLineColor: edge colour at both ends, centre
     * colour in the middle.
     */
    private float[] mPositions = new float[]{0.0f, 0.5f, 1.0f};

    private float mScanLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    private int laserColor_center = getContext().getResources().getColor(R.color.colorAccent);
    private int laserColor_light = getContext().getResources().getColor(R.color.colorAccent);
    /**
     * Both laser colours read the same resource, so the line is one flat colour while they stay
     * equal.
     */
    private int[] mScanLineColor = new int[]{laserColor_light, laserColor_center, laserColor_light};
    private float mDist = 0;

    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private int screenWidth = 0;
    private int screenHeight = 0;

    Rect frame;
    Rect Focusedframe;
    Rect previewFrame;


    public CVFV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The cast requires the view's context to be an Activity; any other Context throws
        // ClassCastException here, inside the constructor.
        windowManager = ((Activity) this.getContext()).getWindowManager();
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Integer maths: the side is 34% of the width, and the top-left sits at 33% of the width
        // and 41.5% of the height; on 1080×1920 this gives delta 367, startX 356, startY 796, so
        // Rect(356, 796, 723, 1163). Computed only here.
        int delta = screenWidth * 340 / 1000;
        int startX = screenWidth * 330 / 1000;
        int startY = screenHeight * 415 / 1000;
        FocusedScanRect = new Rect(startX, startY, startX + delta, startY + delta);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // frame and Focusedframe both refer to the FocusedScanRect object itself, not copies.
        frame = FocusedScanRect;

        Focusedframe = frame;
        paint.setColor(maskColor);
        paint.setColor(mLineColor);
        // Each corner gets two strips outside the square: a horizontal one mLineDepth tall beyond
        // the edge and a vertical one mLineDepth wide beside it, each reaching side × mLineRate
        // along the edge. This pair is the top-left corner.
        canvas.drawRect(Focusedframe.left - mLineDepth, Focusedframe.top - mLineDepth,
                Focusedframe.left + Focusedframe.width() * mLineRate, Focusedframe.top, paint);
        canvas.drawRect(Focusedframe.left - mLineDepth, Focusedframe.top, Focusedframe.left,
                Focusedframe.top + Focusedframe.height() * mLineRate, paint);

        canvas.drawRect(Focusedframe.right - Focusedframe.width() * mLineRate, Focusedframe.top - mLineDepth,
                Focusedframe.right + mLineDepth, Focusedframe.top, paint);
        canvas.drawRect(Focusedframe.right, Focusedframe.top - mLineDepth, Focusedframe.right + mLineDepth,
                Focusedframe.top + Focusedframe.height() * mLineRate, paint);

        // The bottom-left horizontal strip starts at left − mLineDepth, so it meets the vertical
        // strip at the outer corner.
        canvas.drawRect(Focusedframe.left - mLineDepth, Focusedframe.bottom, Focusedframe.left + frame.width() * mLineRate,
                Focusedframe.bottom + mLineDepth, paint);
        canvas.drawRect(Focusedframe.left - mLineDepth, Focusedframe.bottom - Focusedframe.height() * mLineRate, Focusedframe.left, Focusedframe.bottom, paint);

        canvas.drawRect(Focusedframe.right - Focusedframe.width() * mLineRate, Focusedframe.bottom,
                Focusedframe.right + mLineDepth, Focusedframe.bottom + mLineDepth, paint);
        canvas.drawRect(Focusedframe.right, Focusedframe.bottom - Focusedframe.height() * mLineRate, Focusedframe.right + mLineDepth,
                Focusedframe.bottom + mLineDepth, paint);


        // Advance, then wrap: once the offset exceeds the square's height, the line restarts at
        // the top edge.
        mScanLinePosition += mScanLineDy;
        if (mScanLinePosition > frame.height()) {
            mScanLinePosition = 0;
        }


        // Rebuilt each draw because its endpoints follow the line's current y; it runs left to
        // right, so the colour varies only across the width, and CLAMP holds the end colours
        // beyond it.
        mLinearGradient = new LinearGradient(
                frame.left, frame.top + mScanLinePosition, frame.right, frame.top + mScanLinePosition,
                mScanLineColor, mPositions,
                Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        canvas.drawRect(frame.left, frame.top + mScanLinePosition, frame.right, frame.top + mScanLinePosition + mScanLineDepth, paint);


        // Later draws with paint would otherwise still use this gradient.
        paint.setShader(null);

        // Invalidates only the square's bounds after the delay, which calls onDraw again and keeps
        // the line moving.
        postInvalidateDelayed(CUSTOME_ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
