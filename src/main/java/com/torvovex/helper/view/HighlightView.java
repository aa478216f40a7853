/*
 * Rebuilds one path on every draw from the view's own bounds plus the hole rectangle, then fills
 * it with a single paint; a null rect leaves the whole view dimmed.
 */
package com.torvovex.helper.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Full-screen dim layer with a clear hole over rect ({left, top, right, bottom} in screen pixels).
 */
public class HighlightView extends View {
    private int[] rect;
    private Paint paint = new Paint();
    private Path path = new Path();

    public HighlightView(Activity activity, int[] rect) {
        super(activity);
        this.rect = rect;
        // Partly transparent black, so the screen under the dimmed area stays faintly visible.
        paint.setColor(0xB3000000);
        // Even-odd fill turns the inner rectangle, which lies inside the full-view one, into an
        // unfilled hole instead of painting it twice.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (rect != null) {
            // Subtracting the view's screen position converts the hole to view coordinates; e.g. a
            // rect left of 100 with the view at x 20 starts the hole at 80.
            path.addRect(rect[0] - location[0], rect[1] - location[1], rect[2] - location[0], rect[3] - location[1], Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
