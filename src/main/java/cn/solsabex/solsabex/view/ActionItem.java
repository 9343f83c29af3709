/*
 * Pairs an icon Drawable with a title string; the constructors take both directly, or load the
 * title, the icon or both from resource ids through the given Context.
 */
package cn.solsabex.solsabex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

	public Drawable mDrawable;
	public String mTitle;

	public ActionItem(Drawable drawable, String title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	/**
	 * 如果需要在Item里手动添加文字，调用该方法
	 */
	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = (String) context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, String title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}

}
