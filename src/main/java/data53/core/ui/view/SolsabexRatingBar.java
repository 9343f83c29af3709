/*
 * An ImageView that paints its whole area in bg_color, covers the left rating/max share of its
 * width with progress_color, and then draws its image on top. The default image is
 * content_icon_grade. Values come from the SatingBarView XML attributes or from the setters. Each
 * setter calls postInvalidate, so it may be called from a non-UI thread.
 */
package data53.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import data53.core.ui.R;

public  class SolsabexRatingBar extends ImageView {
    private Context _context;
    private static int DEFAULT_MAX=5;
    private float max=DEFAULT_MAX;
    private float rating=0;
    private int bg_color=0;
    private int progress_color=0;
    private int default_img_bg=0;
    private int height=0;
    private int width=0;
    private Paint paint =new Paint();


    /**
     * This constructor reads no attributes and skips initView, so both colours stay 0, which is
     * transparent, and no image is set.
     */
    public SolsabexRatingBar(Context context) {
        super(context);
        this._context =context;
    }

    public SolsabexRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context =context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SatingBarView);
        // max and rating are floats, so a fractional rating fills a fractional width.
        max =typedArray.getFloat(R.styleable.SatingBarView_max,DEFAULT_MAX);
        rating=typedArray.getFloat(R.styleable.SatingBarView_rating,0);
        bg_color=typedArray.getColor(R.styleable.SatingBarView_bg_color,getResources().getColor(R.color.starting_bg));
        progress_color=typedArray.getColor(R.styleable.SatingBarView_progress_color,getResources().getColor(R.color.starting_progress_bg));
        default_img_bg=typedArray.getResourceId(R.styleable.SatingBarView_rating_img,R.drawable.content_icon_grade);
        initView();

    }

    public SolsabexRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this._context=context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SatingBarView);
        // Unlike the two-argument constructor, this one truncates max to a whole number, so 4.5
        // becomes 4.0.
        max = (int) typedArray.getFloat(R.styleable.SatingBarView_max,DEFAULT_MAX);
        rating=typedArray.getFloat(R.styleable.SatingBarView_rating,0);
        bg_color=typedArray.getColor(R.styleable.SatingBarView_bg_color,getResources().getColor(R.color.starting_bg));
        progress_color=typedArray.getColor(R.styleable.SatingBarView_progress_color,getResources().getColor(R.color.starting_progress_bg));
        default_img_bg=typedArray.getResourceId(R.styleable.SatingBarView_rating_img, R.drawable.content_icon_grade);
        initView();

    }

    private void initView(){
        paint.setAntiAlias(true);
        // Nothing is measured at construction, so these are 0; onDraw reads the sizes again.
        width =getMeasuredWidth();
        height=getMeasuredHeight();
        setImageResource(default_img_bg);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        postInvalidate();
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        postInvalidate();
    }

    public int getBg_color() {
        return bg_color;
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
        postInvalidate();
    }

    public int getProgress_color() {
        return progress_color;
    }

    public void setProgress_color(int progress_color) {
        this.progress_color = progress_color;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // drawColor covers the whole canvas, so any width not filled by progress shows bg_color.
        canvas.drawColor(bg_color);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progress_color);
        width =getMeasuredWidth();
        height=getMeasuredHeight();
        Log.e("TAG","joy-SolsabexRatingBar-onDraw-width="+width+"   height="+height+"    rating="+rating+"    max="+max);
        // The fill width is width*rating/max. For example, a 200 px wide view with rating 3.5 and
        // max 5 gives a 140 px bar.
        canvas.drawRect(0, 0, width*rating/max, height, paint);
        // Drawing the image after the rectangles keeps it on top of both colours.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
