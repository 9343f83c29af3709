package data53.core.ui.view;

/**
 * Wheel item click listener interface.
 * <p>
 * The onItemClicked() method is called whenever an item in wheel view is
 * clicked
 */
public interface OnWheelClickedListener {

    /**
     * Called with the index of the clicked item.
     */
    public void onItemClicked(WheelView wheel, int itemIndex);

}
