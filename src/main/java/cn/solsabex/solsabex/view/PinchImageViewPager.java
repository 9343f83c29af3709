package cn.solsabex.solsabex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that leaves touches to the focused PinchImageView while it is pinched or zoomed.
 */
public class PinchImageViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private PinchImageView mMainPinchImageView;

    public PinchImageViewPager(Context context) {
        super(context);
    }

    public PinchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainPinchImageView(PinchImageView view) {
        mMainPinchImageView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMainPinchImageView != null && (ev.getPointerCount() > 1 || mMainPinchImageView.isZoomed())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
