/*
 * Draws a wheel of six equal coloured slices, each labelled with an amount, and outlines the slice
 * at winningIndex in white. Sizes are worked out afresh on every draw from the current view size.
 * setWinningIndex stores the index and triggers a redraw, and the getters let callers map an index
 * to its label.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpinWheelView extends View {

    private String[] sectionLabels = {"0.10 ₹", "0.20 ₹", "0.30 ₹", "0.40 ₹", "0.50 ₹", "0.60 ₹"};
    private int[] sectionColors = {
            Color.parseColor("#FF6F61"),
            Color.parseColor("#81C784"),
            Color.parseColor("#64B5F6"),
            Color.parseColor("#FFD54F"),
            Color.parseColor("#BA68C8"),
            Color.parseColor("#4DD0E1")
    };

    private int sectionCount = sectionLabels.length;
    /**
     * -1 matches no slice, so nothing is outlined until setWinningIndex is called.
     */
    private int winningIndex = -1;

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created once and reset on each draw instead of being allocated inside onDraw.
     */
    private RectF wheelRect;

    public SpinWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(5f, 2f, 2f, Color.BLACK);
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        wheelRect = new RectF();
    }
    public String getSectionLabel(int index){
        // index must be 0 to 5, otherwise the array access throws.
        return sectionLabels[index];
    }
    public int getNumSections(){
        return sectionCount;
    }
    public int getWinningIndex(){
        return winningIndex;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        // Half the shorter side keeps the wheel inside the view: a 600 x 400 view gives radius 200
        // centred at (300, 200).
        float radius = Math.min(width, height) / 2f;

        float cx = width / 2f;
        float cy = height / 2f;

        wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float sweepAngle = 360f / sectionCount;

        for (int i = 0; i < sectionCount; i++) {
            // Draw section filled
            fillPaint.setColor(sectionColors[i % sectionColors.length]);
            // Angles run clockwise from the 3 o'clock direction; with six 60-degree slices, slice
            // 1 covers 60 to 120.
            float startAngle = i * sweepAngle;
            canvas.drawArc(wheelRect, startAngle, sweepAngle, true, fillPaint);

            // ✨ Highlight winning section
            if (i == winningIndex) {
                Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                highlightPaint.setStyle(Paint.Style.STROKE);
                highlightPaint.setColor(Color.WHITE);
                highlightPaint.setStrokeWidth(10f);
                // Drawn after the fill in stroke style, so the slice's arc and both radii get a
                // 10-pixel white outline on top of its colour.
                canvas.drawArc(wheelRect, startAngle, sweepAngle, true, highlightPaint);
            }

            // Draw label text
            double angle = Math.toRadians((i + 0.5f) * sweepAngle);
            float textX = (float) (cx + (radius / 1.5) * Math.cos(angle));
            float textY = (float) (cy + (radius / 1.5) * Math.sin(angle));
            canvas.drawText(sectionLabels[i], textX, textY, textPaint);
        }
    }


    public void setWinningIndex(int index) {
        this.winningIndex = index;
        invalidate();
    }
}
