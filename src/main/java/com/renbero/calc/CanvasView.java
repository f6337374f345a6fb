/*
 * setFormula samples the formula once per call into the points list and asks for a redraw. onDraw
 * maps those stored points onto the view's current width and height each time it runs, so a resize
 * needs no new sampling. With no points (no formula yet, or none that evaluate), only the two grey
 * axes are drawn, over a y range of 0 to 1.
 */
package com.renbero.calc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots a formula in x for DialogPlotFragment: its axes and its curve for x from -10 to 10, each point
 * computed with the Engine. Points that do not evaluate are left out, and the curve breaks there.
 */
public class CanvasView extends View {
    /**
     * 0.25 is exact in binary floating point, so the repeated additions land exactly on -10,
     * -9.75, … 10: 81 samples, the last one at X_MAX.
     */
    private static final float X_MIN = -10F, X_MAX = 10F, STEP = 0.25F;

    /**
     * Read by the tests; holds only finite values, in ascending x.
     */
    final List<PointF> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    void setFormula(String formula) {
        Engine engine = new Engine(getContext());
        points.clear();
        for (float x = X_MIN; x <= X_MAX; x += STEP) {
            try {
                // Each x becomes its value in parentheses, so at x = -0.5 "x^2" reads "(-0.5)^2"
                // and the minus is not taken as subtraction. A result that is not a plain number,
                // such as an empty string, throws and is skipped.
                double y = Double.parseDouble(engine.pre_result(formula.replace("x", "(" + x + ")"), "decimals", "rad"));
                // NaN or an infinity would spoil the min/max range in onDraw and make the scale
                // zero or NaN.
                if (!Double.isNaN(y) && !Double.isInfinite(y)) {
                    points.add(new PointF(x, (float) y));
                }
            } catch (NumberFormatException e) {
                // No number at this x: the point is left out.
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The y range always holds 0 and 1, so the x axis shows and the range is never empty.
        float yMin = 0, yMax = 1;
        for (PointF p : points) {
            yMin = Math.min(yMin, p.y);
            yMax = Math.max(yMax, p.y);
        }
        // Pixels per unit: a 400 px wide view gives 20 px per x unit. The y span is at least 1, so
        // there is no division by zero.
        float sx = getWidth() / (X_MAX - X_MIN), sy = getHeight() / (yMax - yMin);

        paint.setColor(Color.GRAY);
        canvas.drawLine(0, yMax * sy, getWidth(), yMax * sy, paint);
        // x = 0 maps to (0 - X_MIN) * sx, the horizontal middle of the view.
        canvas.drawLine(-X_MIN * sx, 0, -X_MIN * sx, getHeight(), paint);

        Path path = new Path();
        PointF previous = null;
        for (PointF p : points) {
            // Screen y grows downward, so y is flipped: yMax lands at the top edge and yMin at the
            // bottom.
            float px = (p.x - X_MIN) * sx, py = (yMax - p.y) * sy;
            // Kept samples are 0.25 apart; a dropped one makes a gap of 0.5, which is over 0.375,
            // so the pen lifts. For 1/x, the points -0.25 and 0.25 are not joined across the pole.
            if (previous == null || p.x - previous.x > STEP * 1.5F) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
            previous = p;
        }
        paint.setColor(Color.BLUE);
        canvas.drawPath(path, paint);
    }
}
