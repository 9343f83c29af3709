/*
 * A PopupWindow that shows the popmenu layout at its wrapped content size over a transparent
 * background; init() sets this up from the constructor. showAsDropDown(anchor, imgArrow) shows it
 * below the anchor, then keeps the arrow view and sets the dismiss listener.
 */
package cn.solsabex.solsabex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.solsabex.solsabex.R;

public class SpinerPopWindow extends PopupWindow {
	private Context mContext;
	private PopupWindow.OnDismissListener mOnDismissListener;

	private ImageView mImgArrow;

	public SpinerPopWindow(Context context) {
		super(context);

		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popmenu, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		// 0x00000000 is ARGB with alpha zero, so the background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

	}

	/**
	 * The popup is shown before the arrow view is stored and the dismiss listener is set.
	 */
	public void showAsDropDown(View anchor,ImageView imgArrow) {
		showAsDropDown(anchor);

		this.mImgArrow=imgArrow;

		setOnDismissListener(mOnDismissListener);
	}
}
