/*
 * Stand-in for the published WaveLoadingView widget, which no registry here serves. It keeps only
 * the members that Settings calls (and the two getters its tests read) and draws a plain circle
 * filled up to the progress value, with the centre title over it. No wave is drawn or animated.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveLoadingView extends View {
    public enum ShapeType { CIRCLE }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private int progressValue;
    private String centerTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF1E88E5);
        fillPaint.setColor(0xFF90CAF9);
        titlePaint.setColor(0xFF212121);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The shape passed is ignored; the library also draws triangle, square and rectangle shapes.
     */
    public void setShapeType(ShapeType shapeType) {
        // The circle is the only shape there is.
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        // The surface is drawn flat, so there is no amplitude to set.
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressValue(int progress) {
        progressValue = progress;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    /** The size is in sp; the getter gives it back in pixels. */
    public void setCenterTitleSize(float size) {
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public float getCenterTitleSize() {
        return titlePaint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawRect(0, cy + radius - 2 * radius * progressValue / 100f, getWidth(), getHeight(), fillPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        canvas.drawText(centerTitle, cx, cy - (titlePaint.ascent() + titlePaint.descent()) / 2, titlePaint);
    }
}
