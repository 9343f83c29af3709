package cn.solsabex.solsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms (1x to 4x) around the pinch point.
 */
public class PinchImageView extends ImageView {

    private float mScale = 1f;
    private final ScaleGestureDetector mDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        return event.getPointerCount() > 1 || isZoomed() || super.onTouchEvent(event);
    }

    public boolean isZoomed() {
        return mScale > 1f;
    }

    /** Back to the unzoomed state. */
    public void reset() {
        mScale = 1f;
        setScaleX(1f);
        setScaleY(1f);
    }
}
