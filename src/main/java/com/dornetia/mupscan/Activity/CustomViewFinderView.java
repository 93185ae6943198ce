/*
 * Replaces the ZXing viewfinder drawing with a two-square layout: a large scan square and a
 * smaller square, both computed once from the screen size in init. onDraw does not call the
 * superclass. It needs framingRect after refreshSizes, masks around both squares and draws green
 * corner brackets on each. It then either shows the result bitmap stretched into the large square,
 * or animates a scan line and plots candidate points mapped into it. Each draw schedules a redraw
 * of the large square 16 ms later, and the point lists are swapped per frame so older points show
 * at half opacity. drawButton lays out a rounded outlined button with centred text below a given
 * rect.
 */
package com.dornetia.mupscan.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.dornetia.mupscan.R;

import java.util.ArrayList;
import java.util.List;

public class CustomViewFinderView extends ViewfinderView {

    /**
     * About one frame at 60 Hz between scheduled redraws, so the scan line steps roughly every 16
     * ms.
     */
    private static long CUSTOME_ANIMATION_DELAY = 16L;
    /**
     * Bounds of the last button drawn by drawButton, replaced on each call.
     */
    private RectF buttonRect;



    private LinearGradient mLinearGradient;
    /**
     * Scan line offset below nowScanRect.top, kept across draws.
     */
    private int mScanLinePosition = 0;

    /**
     * Smaller square; its mask and brackets are drawn after the large square's.
     */
    private Rect FocusedScanRect;
    /**
     * Large square that holds the scan line, the result bitmap and the points, and the only area
     * invalidated by postInvalidateDelayed.
     */
    private Rect nowScanRect;
    private int mLineColor = getContext().getResources().getColor(R.color.c_a_green);
    private float mLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    private float mLineRate = 0.05f;


    /**
     * Per-frame step of 3 dp; the sum is stored in the int offset, so the fraction is dropped.
     */
    private float mScanLineDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    private float[] mPositions = new float[]{0.0f, 0.5f, 1.0f};

    private float mScanLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    private int laserColor_center = getContext().getResources().getColor(R.color.colorAccent);
    private int laserColor_light = getContext().getResources().getColor(R.color.colorAccent);
    private int[] mScanLineColor = new int[]{laserColor_light, laserColor_center, laserColor_light};
    private float mDist = 0;


    private int screenWidth = 0;
    private int screenHeight = 0;


    /**
     * Label drawn centred in the button by drawButton.
     */
    private String text_btn = "";


    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException during construction.
        WindowManager windowManager = ((Activity) this.getContext()).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Large square: side half the screen width, left edge at a quarter of the width, top at a
        // third of the height; for 1080×1920 this is Rect(270, 640, 810, 1180).
        int startX = screenWidth * 1 / 4;
        int startY = screenHeight / 3;
        int delta = screenWidth * 1 / 2;
        nowScanRect = new Rect(startX, startY, startX + delta, startY + delta);

        // Small square, all integer division: left at 3/7 of the width, top at 3/7 of the height,
        // side 3/16 of the width; for 1080×1920 this is Rect(462, 822, 664, 1024), inside the
        // large square. Since x follows width and y follows height, how the squares overlap
        // depends on the aspect ratio.
        int startXF = screenWidth * 3 / 7;
        int startYF = screenHeight * 3 / 7;
        int deltaF = screenWidth * 3 / 16;

        FocusedScanRect = new Rect(startXF, startYF, startXF + deltaF, startYF + deltaF);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // While framingRect is null nothing is drawn and no redraw is scheduled; framingRect is
        // also needed below to scale the points.
        refreshSizes();
        if (framingRect == null) {
            return;
        }
        Rect frame = FocusedScanRect;

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // With a result bitmap, the mask uses resultColor instead of maskColor.
        if (resultBitmap != null) {
            paint.setColor(resultColor);
        } else {
            paint.setColor(maskColor);

        }

        // Four strips cover everything outside nowScanRect: above, left, right (starting at right
        // + 1) and below, with the side strips and bottom strip reaching bottom + 1.
        canvas.drawRect(0, 0, width, nowScanRect.top, paint);
        canvas.drawRect(0, nowScanRect.top, nowScanRect.left, nowScanRect.bottom + 1, paint);
        canvas.drawRect(nowScanRect.right + 1, nowScanRect.top, width, nowScanRect.bottom + 1, paint);
        canvas.drawRect(0, nowScanRect.bottom + 1, width, height, paint);


        // The same four strips around the small square are painted over them. With a translucent
        // mask colour, the area outside both squares gets two layers and the band between them
        // one, while the small square stays uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);


        // Brackets: each corner has a horizontal and a vertical strip mLineDepth thick outside the
        // edge, each mLineRate of the side long (27 px for a 540 px square). First the large
        // square's eight strips.
        paint.setColor(mLineColor);
        canvas.drawRect(nowScanRect.left - mLineDepth, nowScanRect.top - mLineDepth,
                nowScanRect.left + nowScanRect.width() * mLineRate, nowScanRect.top, paint);
        canvas.drawRect(nowScanRect.left - mLineDepth, nowScanRect.top, nowScanRect.left,
                nowScanRect.top + nowScanRect.height() * mLineRate, paint);

        canvas.drawRect(nowScanRect.right - nowScanRect.width() * mLineRate, nowScanRect.top - mLineDepth,
                nowScanRect.right + mLineDepth, nowScanRect.top, paint);
        canvas.drawRect(nowScanRect.right, nowScanRect.top - mLineDepth, nowScanRect.right + mLineDepth,
                nowScanRect.top + nowScanRect.height() * mLineRate, paint);

        canvas.drawRect(nowScanRect.left - mLineDepth, nowScanRect.bottom, nowScanRect.left + nowScanRect.width() * mLineRate,
                nowScanRect.bottom + mLineDepth, paint);
        canvas.drawRect(nowScanRect.left - mLineDepth, nowScanRect.bottom - nowScanRect.height() * mLineRate, nowScanRect.left, nowScanRect.bottom, paint);

        canvas.drawRect(nowScanRect.right - nowScanRect.width() * mLineRate, nowScanRect.bottom,
                nowScanRect.right + mLineDepth, nowScanRect.bottom + mLineDepth, paint);
        canvas.drawRect(nowScanRect.right, nowScanRect.bottom - nowScanRect.height() * mLineRate, nowScanRect.right + mLineDepth,
                nowScanRect.bottom + mLineDepth, paint);


        // Then the same eight strips around the small square.
        canvas.drawRect(frame.left - mLineDepth, frame.top - mLineDepth,
                frame.left + frame.width() * mLineRate, frame.top, paint);
        canvas.drawRect(frame.left - mLineDepth, frame.top, frame.left,
                frame.top + frame.height() * mLineRate, paint);

        canvas.drawRect(frame.right - frame.width() * mLineRate, frame.top - mLineDepth,
                frame.right + mLineDepth, frame.top, paint);
        canvas.drawRect(frame.right, frame.top - mLineDepth, frame.right + mLineDepth,
                frame.top + frame.height() * mLineRate, paint);

        canvas.drawRect(frame.left - mLineDepth, frame.bottom, frame.left + frame.width() * mLineRate,
                frame.bottom + mLineDepth, paint);
        canvas.drawRect(frame.left - mLineDepth, frame.bottom - frame.height() * mLineRate, frame.left, frame.bottom, paint);

        canvas.drawRect(frame.right - frame.width() * mLineRate, frame.bottom,
                frame.right + mLineDepth, frame.bottom + mLineDepth, paint);
        canvas.drawRect(frame.right, frame.bottom - frame.height() * mLineRate, frame.right + mLineDepth,
                frame.bottom + mLineDepth, paint);




        // A result bitmap replaces the animated content: it is stretched into nowScanRect at
        // CURRENT_POINT_OPACITY alpha, and the scan line and points are skipped.
        if (resultBitmap != null) {
            paint.setAlpha(CURRENT_POINT_OPACITY);
            canvas.drawBitmap(resultBitmap, null, nowScanRect, paint);
        } else {
            mScanLinePosition += mScanLineDy;
            // With a 540 px square and 7 px steps, the offset is 539 after 77 steps and 546 after
            // the 78th, which resets it to 0.
            if (mScanLinePosition > nowScanRect.height()) {
                mScanLinePosition = 0;
            }


            // Rebuilt each frame because its endpoints follow the line's y; the colour varies
            // across the width only, and CLAMP holds the end colours beyond it.
            mLinearGradient = new LinearGradient(
                    nowScanRect.left, nowScanRect.top + mScanLinePosition, nowScanRect.right, nowScanRect.top + mScanLinePosition,
                    mScanLineColor, mPositions,
                    Shader.TileMode.CLAMP);
            paint.setShader(mLinearGradient);

            canvas.drawRect(nowScanRect.left, nowScanRect.top + mScanLinePosition, nowScanRect.right, nowScanRect.top + mScanLinePosition + mScanLineDepth, paint);

            // Later draws with paint would otherwise keep this gradient.
            paint.setShader(null);



            // Points are mapped by the size ratio of nowScanRect to framingRect and offset by
            // nowScanRect's top-left; e.g. framingRect 600 px wide and nowScanRect 540 px give
            // scaleX 0.9, so x = 100 lands at 270 + 90 = 360.
            float scaleX = nowScanRect.width() / (float) framingRect.width();
            float scaleY = nowScanRect.height() / (float) framingRect.height();


            // Local references are taken before the fields are replaced below, so this frame still
            // draws the previous frame's points even when the field is reset to null.
            List<ResultPoint> possibleResultPoints = this.possibleResultPoints;
            List<ResultPoint> lastPossibleResultPoints = this.lastPossibleResultPoints;

            int frameLeft = nowScanRect.left;
            int frameTop = nowScanRect.top;
            // With no new points, the faded set is cleared for the next frame; otherwise the
            // current list becomes the faded set and a fresh list of capacity 5 collects new
            // points.
            if (possibleResultPoints.isEmpty()) {
                this.lastPossibleResultPoints = null;
            } else {
                this.possibleResultPoints = new ArrayList<>(5);
                this.lastPossibleResultPoints = possibleResultPoints;
                paint.setAlpha(CURRENT_POINT_OPACITY);
                paint.setColor(resultPointColor);
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(frameLeft + point.getX() * scaleX,
                            frameTop + point.getY() * scaleY,
                            POINT_SIZE, paint);
                }
            }
            // The previous frame's points are drawn at half opacity and half radius, so a point
            // shows once at full size and once faded.
            if (lastPossibleResultPoints != null) {
                paint.setAlpha(CURRENT_POINT_OPACITY / 2);
                paint.setColor(resultPointColor);
                float radius = POINT_SIZE / 2.0f;
                for (ResultPoint point : lastPossibleResultPoints) {
                    canvas.drawCircle(frameLeft + point.getX() * scaleX,
                            frameTop + point.getY() * scaleY,
                            radius, paint);
                }
            }

        }

        // Scheduling from each completed draw keeps the animation running; only nowScanRect is
        // invalidated, so areas outside it are not refreshed by this call.
        postInvalidateDelayed(CUSTOME_ANIMATION_DELAY, nowScanRect.left, nowScanRect.top, nowScanRect.right, nowScanRect.bottom);

    }

    /**
     * Outlined rounded rectangle under rect, inset by a sixth of rect's width on each side
     * (integer division: a 540 px rect gives a 90 px inset), with text_btn centred inside.
     */
    private void drawButton(Canvas canvas, Rect rect) {
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(getContext().getResources().getColor(R.color.c_white));
        rectPaint.setStrokeWidth(1);
        rectPaint.setStyle(Paint.Style.STROKE);

        // Height uses the dp2px value for 40, and the top sits the dp2px value for 48 below
        // rect.bottom.
        int buttonHeight = CommonUtils.dp2px(getContext(), 40);
        buttonRect = new RectF(
                rect.left + (rect.right - rect.left) / 6,
                rect.bottom + CommonUtils.dp2px(getContext(), 48),
                rect.right - (rect.right - rect.left) / 6,
                rect.bottom + CommonUtils.dp2px(getContext(), 48) + buttonHeight
        );

        canvas.drawRoundRect(buttonRect,
                CommonUtils.dp2px(getContext(), 20),
                CommonUtils.dp2px(getContext(), 20),
                rectPaint);

        // The same Paint is switched to FILL with centred alignment for the label.
        rectPaint.setColor(getContext().getResources().getColor(R.color.c_white));
        rectPaint.setTextSize(CommonUtils.dp2px(getContext(), 14));
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = rectPaint.getFontMetricsInt();
        // fontMetrics.top is negative and bottom positive relative to the baseline, so this
        // centres the glyph box; e.g. top 100, bottom 140, metrics −30 and 8 give (240 + 30 − 8) /
        // 2 = 131.
        int baseline = (int) ((buttonRect.top + buttonRect.bottom - fontMetrics.top - fontMetrics.bottom) / 2);
        canvas.drawText(text_btn, buttonRect.centerX(), baseline, rectPaint);
    }
}
