package data53.core.ui.view;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when wheel view just starts
 * being scrolled, i.e.:
 * <li> it is touched and scrolling starts
 * <li> scrolling is flinged
 * <p>
 * The onScrollingFinished() method is called when wheel view was scrolling
 * and has just stopped.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
