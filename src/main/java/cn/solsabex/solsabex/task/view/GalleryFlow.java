/*
 * Gallery subclass with no behaviour of its own; the two constructors let it be built in code or
 * inflated from a layout.
 */
package cn.solsabex.solsabex.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal gallery of a package's task flowers.
 */
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context) {
        super(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
