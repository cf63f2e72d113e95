/*
 * init builds two stroke paints of the same width that differ only in colour. onDraw fits one oval
 * inside the padding, draws the full track, then draws the progress arc over it. setProgress
 * clamps the value and invalidates the view, so the next draw shows it.
 */
package com.quasarix.ms.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tellalia.jinqu.R;

/**
 * 下载进度环: a track circle with the progress drawn over it as an arc from the top, clockwise.
 */
public class CircleProgressBar extends View {

    private Paint mTrackPaint;
    private Paint mRingPaint;
    private RectF mOval = new RectF();
    private float mStrokeWidth;
    /**
     * 0..100.
     */
    private int mProgress;

    public CircleProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 4 dp in px; at density 2 this is 8 px.
        mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStrokeWidth);
        mTrackPaint.setColor(context.getResources().getColor(R.color.progress_track));
        // Copies the track paint's flags, style and width, so only the colour has to be set.
        mRingPaint = new Paint(mTrackPaint);
        mRingPaint.setColor(context.getResources().getColor(R.color.progress_ring));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so half of it is kept inside the view.
        float half = mStrokeWidth / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mOval, mTrackPaint);
        // The arc starts at -90 degrees (12 o'clock), and its sweep is the percentage of 360;
        // progress 25, for example, sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }
}
