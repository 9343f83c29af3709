package data53.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of daySum columns, one a day; the columns up to the current day are drawn highlighted.
 */
public class LineColumnView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int daySum;
    private int currentDay;

    public LineColumnView(Context context) {
        super(context);
    }

    public LineColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDaySum(int daySum) {
        this.daySum = daySum;
        invalidate();
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (daySum <= 0) return;
        float w = (float) getWidth() / daySum, gap = w / 5;
        for (int i = 0; i < daySum; i++) {
            paint.setColor(i < currentDay ? 0xFFFFB400 : 0xFFE0E0E0);
            canvas.drawRect(i * w + gap / 2, 0, (i + 1) * w - gap / 2, getHeight(), paint);
        }
    }
}
