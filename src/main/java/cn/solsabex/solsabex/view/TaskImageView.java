package cn.solsabex.solsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.solsabex.solsabex.task.adapter.ImageAdapter;
import cn.solsabex.solsabex.task.view.GalleryFlow;

/**
 * A task's flower in the gallery: dimmed until the task is done (status 1); a long press reports
 * the view and its position (the tag).
 */
public class TaskImageView extends ImageView {

    private int mStatus;
    private GalleryFlow mGalleryFlow;

    public TaskImageView(Context context) {
        super(context);
    }

    public TaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        mStatus = status;
        setAlpha(status == 1 ? 1f : 0.4f);
    }

    public void setmyGalleryFlow(GalleryFlow galleryFlow) {
        mGalleryFlow = galleryFlow;
    }

    public void addOnItemLongClickListener(final ImageAdapter.MyItemLongClickListener listener) {
        if (listener == null) return;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClickListener(TaskImageView.this, (Integer) getTag());
                return true;
            }
        });
    }
}
