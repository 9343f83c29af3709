/*
 * A custom View that detects a two-finger hold, with one finger in the left half and one in the
 * right half of a fixed region measured from the view's top-left corner. The constructors convert
 * the region size to pixels once. onTouchEvent keeps two flags: isChildDown for the left half and
 * isParentDown for the right. Finger-down events set the flag for the half they land in, and
 * finger-up events clear flags. When the finger at pointer index 1 lands and both flags are set,
 * the listener registered through addOnTouchLinster is called. Touches outside the region set no
 * flag, and every event is consumed.
 */
package cn.solsabex.solsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.socialize.utils.Log;

import data53.common.util.AppUtil;


/**
 * 该View的有效区域 宽度218dp，高度105dp，左右两半各需一个触点，大于这个区域，无作用
 */
public class MyViewJoin extends View {
    private static final String TAG=MyViewJoin.class.getName();
    private int maxWidth=0;
    private int halfWidth=0;
    private int maxHeight=0;
    /**
     * Set while a finger is held in the left half of the region; isParentDown below does the same
     * for the right half.
     */
    private boolean isChildDown=false;
    private boolean isParentDown=false;
    /**
     * Only one listener is kept; it must be registered before a two-finger hold can happen,
     * because the call that reaches it has no null check.
     */
    private OnTouchLinster mOnTouchLinster;
    public MyViewJoin(Context context) {
        super(context);
        // halfWidth uses integer division, so a maxWidth of 437 gives 218. The strict comparisons
        // below then put x = 217.9 in the left half, x = 218.1 in the right, and x = 218 in
        // neither.
        maxWidth= AppUtil.dp2Px(getContext(),218f);
        halfWidth=maxWidth/2;
        maxHeight= AppUtil.dp2Px(getContext(),105f);
    }

    public MyViewJoin(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth= AppUtil.dp2Px(getContext(),218f);
        halfWidth=maxWidth/2;
        maxHeight= AppUtil.dp2Px(getContext(),105f);
    }

    public MyViewJoin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxWidth= AppUtil.dp2Px(getContext(),218f);
        halfWidth=maxWidth/2;
        maxHeight= AppUtil.dp2Px(getContext(),105f);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x,y;
        int action= event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                x=event.getX();
                y=event.getY();
                // All bounds are strict, so a touch exactly on an edge (x or y equal to 0,
                // halfWidth, maxWidth or maxHeight) marks neither half.
                if(0<x&&x<halfWidth
                        &&y>0&&y<maxHeight){
                    isChildDown=true;
                }else if(x<maxWidth&&x>halfWidth
                        &&y>0&&y<maxHeight){
                    isParentDown=true;
                }

                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_DOWN="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                        " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                        +"  x1="+x+"  y1="+y+"  maxWidth="+maxWidth+"  maxHeight="+maxHeight
                        +"  halfWidth="+halfWidth
                );
                break;
            // ACTION_UP is the last finger leaving, so both flags are cleared and the next gesture
            // starts fresh.
            case MotionEvent.ACTION_UP:
                if(isChildDown){
                    isChildDown=false;
                }
                if(isParentDown){
                    isParentDown=false;
                }
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_UP="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                        " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                        +"  maxWidth="+maxWidth+"  maxHeight="+maxHeight
                );
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_CANCEL="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                                " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                );
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_MOVE="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                                " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                        +"  maxWidth="+maxWidth+"  maxHeight="+maxHeight
                );
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Index 1 is the second pointer in the event; because getAction() is compared
                // without masking, this case matches only when the pointer that went down has
                // index 0.
                x=event.getX(1);
                y=event.getY(1);
                if(0<x&&x<halfWidth&&y>0&&y<maxHeight){
                    if(!isChildDown){
                        isChildDown=true;
                    }
                }else if(x<maxWidth&&x>halfWidth
                        &&y>0&&y<maxHeight){
                    if(!isParentDown){
                        isParentDown=true;
                    }
                }
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_POINTER_DOWN="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                        " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                        +"  x31="+x+"  y31="+y+"  maxWidth="+maxWidth+"  maxHeight="+maxHeight
                );
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // This does not check which finger lifted; it clears the left-half flag if set and
                // only otherwise the right one.
                if(isChildDown){
                    isChildDown=false;
                }else if(isParentDown){
                    isParentDown=false;
                }
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_POINTER_UP="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                        " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                        +"  maxWidth="+maxWidth+"  maxHeight="+maxHeight
                );
                break;
            // ACTION_POINTER_2_DOWN is ACTION_POINTER_DOWN with pointer index 1 in the index bits.
            // Because getAction() is compared unmasked, this case handles an ordinary second
            // finger landing while the first is still down.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                x=event.getX(1);
                y=event.getY(1);
                if(0<x&&x<halfWidth&&y>0&&y<maxHeight){
                    if(!isChildDown){
                        isChildDown=true;
                    }
                }else if(x<maxWidth&&x>halfWidth
                        &&y>0&&y<maxHeight){
                    if(!isParentDown){
                        isParentDown=true;
                    }
                }
                // Verification fires only from this case, so both halves must be marked once the
                // second finger (index 1) lands; a first finger on the left and a second on the
                // right triggers it.
                if(isParentDown&&isChildDown){
                    mOnTouchLinster.virifyComplete();
                }
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_POINTER_2_DOWN="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                        " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                        +"  x21="+x+"  y21="+y+"  maxWidth="+maxWidth+"  maxHeight="+maxHeight
                );
                break;
            // This matches the finger at pointer index 1 lifting, and clears a flag in the same
            // left-first order as the case at 138.
            case MotionEvent.ACTION_POINTER_2_UP:
                if(isChildDown){
                    isChildDown=false;
                }else if(isParentDown){
                    isParentDown=false;
                }
                Log.e(TAG,"joy-MyViewJoin-getx--ACTION_POINTER_2_UP="+event.getX()+"   pd="+AppUtil.px2Dp(getContext(),event.getX())+
                        " isChildDown="+isChildDown+"  isParentDown="+isParentDown
                );
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Callback raised once both halves of the region are held at the same time.
     */
    public interface OnTouchLinster{
        void virifyComplete();
    }
    public void addOnTouchLinster(OnTouchLinster onTouchLinster){
        mOnTouchLinster=onTouchLinster;
    }
}
