/*
 * Draws a scanner overlay on top of the camera preview: a mask around a fixed square box, green
 * corner marks, a sweeping gradient line, and dots for candidate points the decoder reports. The
 * box comes from the screen size, read once at construction, not from the library's framing
 * rectangle. The framing rectangle only gates drawing and scales the points. Each frame moves the
 * line one step and asks for a redraw of just the box 16 ms later, so the animation keeps itself
 * running while no result bitmap is set.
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

//#################################################################################################################
/*
 *图像扫描核心类，主要用于实现扫描线的动态效果
 */
//#################################################################################################################
public class CustomViewFinderView2 extends ViewfinderView {

    /**
     * Delay between animation frames; 16 ms gives roughly 60 redraws per second.
     */
    private static long CUSTOME_ANIMATION_DELAY = 16L; //动画单位时间间隔
    /**
     * Square box the whole overlay is built around, set once in init from the screen size.
     */
    private Rect FocusedScanRect; //四个绿色边角对应的矩形
    private LinearGradient mLinearGradient;

    private int screenWidth = 0;//总宽度
    private int screenHeight = 0;//总高度
    private Rect nowScanRect;
    private RectF buttonRect;

    private String text_btn = "";

    private int mLineColor = getContext().getResources().getColor(R.color.c_a_green); //四个绿色边角的颜色
    /**
     * Corner thickness in pixels: 2 dp scaled by display density, e.g. 6 px at density 3.
     */
    private float mLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics()); //四个绿色边角的线宽
    /**
     * Each corner arm covers this fraction of the box side: 0.05 of a 202 px box is about 10 px.
     */
    private float mLineRate = 0.05f; //四个绿色边角对应的占比

    /**
     * Offset of the scan line below the box top in pixels; it is an int, so each step drops the
     * fraction of mScanLineDy (see onDraw).
     */
    private int mScanLinePosition = 0; //中间滑动线的最初位置
    private float mScanLineDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics()); //中间滑动线的步长
    /**
     * Gradient stops for the three colours in mScanLineColor: edge colour at the left, centre
     * colour in the middle, edge colour again at the right.
     */
    private float[] mPositions = new float[]{0,0.5f,1};
    private float mScanLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics()); //扫描线的宽度
    private int laserColor_center  = getContext().getResources().getColor(R.color.colorAccent);
    private int laserColor_light  = getContext().getResources().getColor(R.color.colorAccent);
    /**
     * Built from the two colours above, so it must stay declared after them, because field
     * initialisers run top to bottom.
     */
    private int[] mScanLineColor = new int[] {laserColor_light,laserColor_center,laserColor_light};

    private float mDist = 0;

    public CustomViewFinderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field initialisers, which read resources through the context, have already run when
        // init is called.
        init();
    }

    private void init(){
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager wm = ((Activity)getContext()).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        nowScanRect = new Rect(screenWidth* 1 /4,screenHeight* 1 /3,screenWidth* 1 /4+screenWidth* 1 /2,screenHeight* 1 /3+screenWidth* 1 /2);

        // Both sides use screenWidth*3/16, so the box is square, with its top-left corner at 3/7
        // of each screen dimension; on a 1080x1920 screen integer division gives left 462, top 822
        // and side 202, so the box spans 462..664 by 822..1024.
        FocusedScanRect = new Rect(screenWidth * 3/7, screenHeight * 3/7, screenWidth * 3/7 + screenWidth * 3/16, screenHeight * 3/7 + screenWidth * 3/16);
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();  //刷新framingRect等尺寸

        // Nothing is drawn until framingRect exists, which also keeps the later division by its
        // width and height from running on null.
        if (framingRect == null ) { //frame没有加载就不执行
            return;
        }

        Rect rect = FocusedScanRect; //扫描框的大小,这里重新设置为绘制4个绿色边角的。而不是使用 没有绿色边角的那个
        Rect previewFrame = framingRect; //完整的扫描框

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        ///------------------------------------------------------------------***图1***
        if (resultBitmap != null) {
            // 如果有扫码结果的Bitmap，在扫码结果码画一个纯色的矩形
            paint.setColor(resultColor);
        } else {
            //如果没有扫码图像资源就执行
            paint.setColor(maskColor);  //surfaceview上面蒙层的颜色
        }
        //分别为扫描框中心向手机四个边画矩形

        canvas.drawRect(0, 0, width, rect.top, paint);
        // Mask pieces are a full-width band above, strips to the left and right, and a full-width
        // band below; the +1 on the right and bottom offsets leaves the box's own last column and
        // row unmasked.
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
        canvas.drawRect(0, rect.bottom + 1, width, height, paint);

        ///------------------------------------------------------------------***图2***
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
        canvas.drawRect(0, rect.bottom + 1, width, height, paint);

        ///------------------------------------------------------------------***图3***
        paint.setColor(mLineColor); // 使用rect位置，绘制出4个绿色边角框

        // 左上角
        canvas.drawRect(rect.left  - mLineDepth, rect.top - mLineDepth, rect.left + rect.width() * mLineRate, rect.top, paint); //左上角横线
        // Corner bars lie outside the box edges so they never cover the scan area; each horizontal
        // bar reaches mLineDepth past the corner so it joins its vertical bar into an L.
        canvas.drawRect(rect.left - mLineDepth, rect.top, rect.left, rect.top + rect.height() * mLineRate, paint); //左上角竖线

        // 右上角
        canvas.drawRect(rect.right - rect.width() * mLineRate, rect.top - mLineDepth, rect.right + mLineDepth, rect.top, paint); //右上角横线
        canvas.drawRect(rect.right, rect.top - mLineDepth, rect.right + mLineDepth, rect.top + rect.height() * mLineRate, paint); //右上角竖线

        // 左下角
        canvas.drawRect(rect.left - mLineDepth, rect.bottom, rect.left + rect.width() * mLineRate, rect.bottom + mLineDepth, paint); //左下角横线
        canvas.drawRect(rect.left - mLineDepth, rect.bottom - rect.height() * mLineRate, rect.left, rect.bottom, paint); //左下角竖线

        // 右下角
        canvas.drawRect(rect.right - rect.width() * mLineRate, rect.bottom, rect.right + mLineDepth, rect.bottom + mLineDepth, paint); //右下角底线
        canvas.drawRect(rect.right, rect.bottom - rect.height() * mLineRate, rect.right + mLineDepth, rect.bottom + mLineDepth, paint); //右下角竖线


        ///------------------------------------------------------------------***图4***
        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(CURRENT_POINT_OPACITY);
            // The result bitmap is stretched into the box, not into framingRect.
            canvas.drawBitmap(resultBitmap, null, rect, paint);
        } else {

            // Draw the scan line to show decoding is active
            //现在扫描线是使用的shader着色器来实现渐进色彩效果的
            mScanLinePosition += mScanLineDy;
            // The int field casts the sum back and drops the fraction: at density 2.625 the 3 dp
            // step is 7.875 px, so positions go 7, 14, 21; with a 9 px step and a 202 px box the
            // line runs 9..198, reaches 207 and wraps to 0.
            if (mScanLinePosition > rect.height()) { //如果到底后就回到顶部
                mScanLinePosition = 0;
            }
            // 梯度渲染，Shader着色
            //shader:通过颜色序列 Color[]、位置序列 float[]，就可说明线性渐变器
            mLinearGradient = new LinearGradient(rect.left,rect.top + mScanLinePosition,rect.right, rect.top + mScanLinePosition,mScanLineColor,mPositions,Shader.TileMode.CLAMP); //通过数组的颜色来实现渐变效果
            paint.setShader(mLinearGradient); //使用着色器要加这句话。否则看不出效果
            canvas.drawRect(rect.left,rect.top + mScanLinePosition,rect.right, rect.top + mScanLinePosition + mScanLineDepth,paint); //绘制扫描线
            // Clear the shader so later draws with the shared paint, such as the result points,
            // use plain colours.
            paint.setShader(null);

            // fw、fh 是真实scanFrame和preview的比例
            float fw = rect.width() / (float) previewFrame.width();
            // Points arrive in framingRect's space and are scaled by the box-to-frame ratio; a 202
            // px box over a 600 px frame gives 0.337, so a point at x 300 lands at frameLeft +
            // 101.
            float fh = rect.height() / (float) previewFrame.height();

            // draw扫描到的特征点；
            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = rect.left;
            int frameTop = rect.top;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // Points reported since the last frame are drawn once and moved to
                // lastPossibleResultPoints, while a new empty list collects the next batch; an
                // empty batch clears the last list instead.
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(CURRENT_POINT_OPACITY);
                paint.setColor(resultPointColor);
                paint.setColor(getContext().getResources().getColor(R.color.c_Yello));
                // The yellow set just above is the colour the dots are drawn in.
                for (ResultPoint point : currentPossible) {
                    // Preview coordinates are scaled into the box from its top-left corner.
                    canvas.drawCircle(frameLeft + point.getX() * fw, frameTop + point.getY() * fh, POINT_SIZE, paint);
                }
            }
        }

        //只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(CUSTOME_ANIMATION_DELAY, rect.left,rect.top,rect.right,rect.bottom);

    }

    /**
     * Draws an outlined button under the box, spanning the middle two thirds of the box width,
     * starting 48 dp below its bottom and 40 dp tall, with text_btn centred in it.
     */
    private void drawButton(Canvas canvas, Rect rect) {
        //画按钮
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.c_white));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        int margin = CommonUtils.dp2px(getContext(), 40);
        buttonRect = new RectF(rect.left + (rect.right - rect.left) / 6,
                rect.bottom + CommonUtils.dp2px(getContext(), 48),
                rect.right - (rect.right - rect.left) / 6,
                rect.bottom + CommonUtils.dp2px(getContext(), 48) + margin);
        // A 20 dp corner radius is half the 40 dp height, so both ends are fully rounded.
        canvas.drawRoundRect(buttonRect, CommonUtils.dp2px(getContext(), 20), CommonUtils.dp2px(getContext(), 20), paint);
        paint.setColor(getContext().getResources().getColor(R.color.c_white));
        paint.setTextSize(CommonUtils.dp2px(getContext(), 14));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Baseline that centres the text vertically: with top 1072, bottom 1192 and font metrics
        // top -40 and bottom 10, (1072 + 1192 + 40 - 10) / 2 gives 1147.
        int baseline = (int) ((buttonRect.top + buttonRect.bottom - fontMetrics.top
                - fontMetrics.bottom) / 2);
        canvas.drawText(text_btn, buttonRect.centerX(), baseline, paint);
    }
}
