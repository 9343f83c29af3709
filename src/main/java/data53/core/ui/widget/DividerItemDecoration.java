package data53.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers of one colour and size (pixels) below the items of a vertical list; optionally one above
 * the first item too, and one below the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final boolean showFirst, showLast;

    private DividerItemDecoration(int color, int size, boolean showFirst, boolean showLast) {
        paint.setColor(color);
        this.size = size;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    /** A 1dp divider. */
    public static RecyclerView.ItemDecoration create(Context context, int color) {
        return create(context, color, Math.max(1, (int) context.getResources().getDisplayMetrics().density));
    }

    public static RecyclerView.ItemDecoration create(Context context, int color, int size) {
        return new DividerItemDecoration(color, size, false, false);
    }

    /** A 1dp divider, with one above the first item and one below the last as asked. */
    public static RecyclerView.ItemDecoration create(Context context, int color, boolean showFirst, boolean showLast) {
        return new DividerItemDecoration(color, Math.max(1, (int) context.getResources().getDisplayMetrics().density), showFirst, showLast);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, showFirst && position == 0 ? size : 0, 0, !last || showLast ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect r = new Rect();
            getItemOffsets(r, child, parent, state);
            if (r.top > 0) c.drawRect(left, child.getTop() - r.top, right, child.getTop(), paint);
            if (r.bottom > 0) c.drawRect(left, child.getBottom(), right, child.getBottom() + r.bottom, paint);
        }
    }
}
