/*
 * Draws an on/off toggle as a thick rounded track with a knob and reports user flips through a
 * listener. onMeasure derives every drawing size from the width, and onDraw paints the track and
 * knob from isOn. onTouchEvent changes isOn when the finger is lifted; setState changes it from
 * code without notifying the listener.
 */
package com.melvilix.djtj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melvilix.djtj.R;
import com.melvilix.djtj.utils.Util;

public class SwitchView extends View {

    /**
     * The width is divided by this to get the knob radius, and the height becomes width * 2 / 4.
     */
    private int SCALE = 4;// 表现的缩放比例
    private float curX = 0;// 当前的x
    private float mRadius;
    private float lineWidth;
    private int centerY;
    private float viewWidth;// view宽度
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean isOn = true;
    float lineStart;
    float lineEnd;

    private String TAG = "SwitchView";

    public SwitchView(Context context) {
        super(context);
        // Only this constructor restores the stored isAutoLogin preference (default true); views
        // inflated from a layout start on until setState is called.
        isOn = Util.getBooleanSharedpreference(getContext(),"isAutoLogin",true);
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With width 200 this gives height 100, knob radius 50, track stroke 100, centre y 50, and
        // a track from x 50 to x 150.
        setMeasuredDimension(getMeasuredWidth(),getMeasuredWidth()*2/SCALE);
        viewWidth = getMeasuredWidth();
        mRadius = viewWidth / SCALE;
        lineWidth = 2*mRadius;
        curX = mRadius;
        centerY = getMeasuredWidth()/SCALE;
        lineStart = mRadius;
        lineEnd = (SCALE-1)* mRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        curX = curX > lineEnd?lineEnd:curX;
        curX = curX < lineStart?lineStart:curX;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);
        // The knob position is taken from isOn, so the dragged x never shows and the knob always
        // sits at one end.
        if (isOn){
            curX = lineEnd;
        }else {
            curX = lineStart;
        }
        mPaint.setColor(getResources().getColor(R.color.bg_green_color));
        // Green fills the track up to the knob and gray fills it beyond; the two end circles give
        // the stroke its rounded caps.
        canvas.drawLine(lineStart, centerY, curX, centerY, mPaint);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(curX, centerY, lineEnd, centerY, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(lineEnd,centerY,lineWidth/2,mPaint);

        mPaint.setColor(getResources().getColor(R.color.bg_green_color));
        canvas.drawCircle(lineStart,centerY,lineWidth/2,mPaint);

        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(curX,centerY,mRadius,mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_UP){
            // On release, the side of the centre line decides the state, e.g. x 120 in a 200-wide
            // view turns it on. The listener fires only on an actual change, before isOn is
            // updated.
            if (curX>viewWidth/2f) {
                curX = lineEnd;
                if (!isOn) {
                    if(onStateChangeListener != null){
                        onStateChangeListener.onStateChaned(true);
                    }
                    isOn = true;
                }
            } else {
                curX = lineStart;
                if (isOn) {
                    if(onStateChangeListener != null){
                        onStateChangeListener.onStateChaned(false);
                    }
                    isOn = false;
                }
            }
        }
        postInvalidate();
        // Consuming every event, including the down, is what lets this view receive the later
        // ACTION_UP.
        return true;
    }

    public void setOnStateChangedListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChaned(boolean on);
    }

    private OnStateChangeListener onStateChangeListener;

    /**
     * Unlike a touch, this does not call the listener.
     */
    public void setState(boolean isAutoLogin) {
        Log.e(TAG, "isOn=" + isOn);
        isOn = isAutoLogin;
        Log.e(TAG, "isAutoLogin=" + isAutoLogin);
        postInvalidate();
    }
}
