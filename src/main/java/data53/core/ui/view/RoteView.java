/*
 * Draws a thick diagonal band in bgColor, then rotates the canvas 45 degrees about the centre and
 * writes a short white label along the band. The band width and text size come from XML attributes
 * with dp defaults. onMeasure records the size that fixes the band's end point. Both setBgColor
 * overloads and setText repaint through invalidate.
 */
package data53.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import data53.common.util.AppUtil;
import data53.core.ui.R;

public  class RoteView extends View {
    private Paint pLine ;
    private Paint ptext ;
    private int width = 0;
    private int height = 0;
    private int bgColor=0x99FA00FF;
    private Rect mBounds;
    private final int DEFAULT_LINE=20;
    private final int DEFAULT_TEXT_SIZE=9;
    private int lineWidth =DEFAULT_LINE ;
    private int textsize=DEFAULT_TEXT_SIZE;
    private String text="参与中";
    private Context _context;

    public RoteView(Context context, AttributeSet attr) {
        super(context, attr);
        this._context =context;
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.RoteView);
        // getDimension returns pixels; the defaults go through AppUtil.dp2Px before the int cast.
        lineWidth=(int)typedArray.getDimension(R.styleable.RoteView_reatelie_width,AppUtil.dp2Px(getContext(),DEFAULT_LINE));
        textsize=(int)typedArray.getDimension(R.styleable.RoteView_test_size,AppUtil.dp2Px(getContext(),DEFAULT_TEXT_SIZE));
        init();

    }

    private void init() {
        mBounds = new Rect();
        pLine = new Paint();
        pLine.setAntiAlias(true);
        pLine.setColor(bgColor);
        pLine.setStyle(Paint.Style.FILL);
        pLine.setStrokeWidth(lineWidth);
        ptext = new Paint();
        ptext.setAntiAlias(true);
        ptext.setColor(Color.WHITE);
        ptext.setStyle(Paint.Style.FILL);
        ptext.setStrokeWidth(2);
        ptext.setTextSize(textsize);
        ptext.getTextBounds(text, 0, text.length(), mBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reapplied on every draw, so a colour set after init takes effect.
        pLine.setColor(bgColor);
        // Runs from half a stroke right of the left edge and above the top to half a stroke above
        // the bottom-right corner. For example, lineWidth 60 on a 200x200 view draws from (30,-30)
        // to (200,170).
        canvas.drawLine(lineWidth/2, -lineWidth/2, width, height-lineWidth/2, pLine);
        canvas.rotate(45,getWidth()/2,getHeight()/2);
        // x assumes the label is about three text sizes wide and shifts left by half of that; y
        // sits half a stroke above the centre in the rotated coordinates.
        canvas.drawText(text, getWidth()/2-textsize*3/2, getHeight()/2-lineWidth/2, ptext);

    }

    /**
     * 设置对角线颜色
     * @param bgColor
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }
    public void setBgColor(String bgColor){
        // Expects hex digits without the leading #, such as "FF0000" or "80FF0000";
        // Color.parseColor throws IllegalArgumentException for other input.
        this.bgColor=Color.parseColor("#"+bgColor);
        invalidate();
    }
    /**
     * 设置显示文字
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

    }
}
