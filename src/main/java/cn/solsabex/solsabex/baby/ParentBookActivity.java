/*
 * Plays an opening animation for the parent handbook, then lets the user move on. A tap on the
 * start image plays a sound, and after 3 seconds moveTopRunnable shrinks the scroll view's top
 * margin every 15 ms until it drops below the side margin. zoomBook then starts zoomRunnable after
 * 1 second, which shrinks the top and side margins together every 20 ms until they reach zero,
 * shows the join view and enables scrolling. Both runnables share the current margin fields and
 * run on mHandler. The join view opens MainTabActivity with "isfirst" and closes this screen; back
 * does nothing.
 */
package cn.solsabex.solsabex.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.task.view.MyScrollView;

import com.umeng.socialize.utils.Log;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

/**
 * 家长手册
 * 
 */

@Layout(R.layout.parent_book_activity)
public class ParentBookActivity extends BaseActivity implements
		MyScrollView.OnScrollListener {
	@ViewId(R.id.begin_img)
	private ImageView begin_img;
	@ViewId(R.id.print_mache_img)
	private ImageView print_mache_img;
	@ViewId(R.id.parent_book_img)
	private ImageView parent_book_img;
	@ViewId(R.id.parent_sv)
	private MyScrollView parent_sv;
	@ViewId(R.id.join_solsabex_v)
	private View join_solsabex_v;
	private int screenWidth;
	private WindowManager mWindowManager;
	private int buyLayoutTop;
	private int buyLayoutHeight;
	private int myScrollViewTop;

	private Handler mHandler;
	/**
	 * Holds dp until initData converts it to pixels in place, so initData must run exactly once,
	 * before the animation starts.
	 */
	private int sv_max_begin_margin_top = 300; // 初始化SV上边距
															
	private int sv_max_margin_lr = 50;
	private int current_sv_margin_top = sv_max_begin_margin_top;
	private int current_sv_margin_lr = sv_max_margin_lr;

	private int move_cell = 0;
	private int zoom_cell = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		parent_sv.setEnabled(false);//开始启动页不让滑动
		initData();
		parent_sv.setOnScrollListener(this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = mWindowManager.getDefaultDisplay().getWidth();
	}

	private void initData() {

		sv_max_begin_margin_top = AppUtil.dp2Px(ParentBookActivity.this, sv_max_begin_margin_top);//计算根绝TOP定位SV在手机上的等效高度
		current_sv_margin_top =sv_max_begin_margin_top ;//设置SV的动态高度
		
		sv_max_margin_lr = AppUtil.dp2Px(ParentBookActivity.this, sv_max_margin_lr);//计算根绝RIGHT LEFT定位SV在手机上的等效高度
		current_sv_margin_lr = sv_max_margin_lr;//设置SV的动态高度
		
		// Integer step per frame: 300dp at a density of 3 gives 900px, and 900 / 200 = 4px for
		// every 15 ms frame. At low densities the step is at least 1px, so the animation ends.
		move_cell = Math.max(1, sv_max_begin_margin_top / 200);// 设置动画跳跃高度
		// At a density of 3, 50dp gives 150px, and 150 / 40 = 3px of shrink per 20 ms frame, with
		// a minimum step of 1px.
		zoom_cell = Math.max(1, sv_max_margin_lr / 40);
	}

	@OnClick({ R.id.join_solsabex_v, R.id.begin_img, R.id.parent_book_img })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.begin_img: //开始动画
			// Disabling the image stops a second tap from queuing another moveTopRunnable.
			begin_img.setEnabled(false);
			SolsabexApplication.getApp().playSound(5, 0);
			mHandler.postDelayed(moveTopRunnable, 3000);
			break;
		case R.id.join_solsabex_v://加入小蜜蜂阅读
			Intent intent=new Intent(ParentBookActivity.this,MainTabActivity.class);
			intent.putExtra("isfirst", true);
			startActivity(intent);
			this.finish();
			break;

		}

	}
	
	/**
	 * 不能返回键
	 */
	@Override
	public void onBackPressed() {
		
	}

	private Runnable moveTopRunnable = new Runnable() { // 先移动上边距的路程

		@Override
		public void run() {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parent_sv
					.getLayoutParams();
			// Example at a density of 3: the top margin goes from 900 down by 4 per frame. The
			// last margin applied is 152. The next step gives 148, which is below the side margin
			// of 150, so the zoom starts from top 148 and sides 150.
			current_sv_margin_top = current_sv_margin_top - move_cell;

			if (current_sv_margin_top >= current_sv_margin_lr) {

				lp.setMargins(current_sv_margin_lr, current_sv_margin_top,
						current_sv_margin_lr, 0);
				parent_sv.setLayoutParams(lp);
				mHandler.postDelayed(this, 15);
			} else { // 关闭声音
				SolsabexApplication.getApp().stopPlaySound();
				zoomBook();// 移动左右边距路程

				print_mache_img.setVisibility(View.GONE);//去掉印刷机
				begin_img.setVisibility(View.GONE);//去掉开始阅读按钮
				// The branch does not re-post this runnable, so removeCallbacks only drops a
				// pending copy.
				mHandler.removeCallbacks(this);

			}
		}
	};
	private Runnable zoomRunnable = new Runnable() { // 然后放大效果，这个效果走的是左右边距

		@Override
		public void run() {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parent_sv
					.getLayoutParams();
			current_sv_margin_lr = current_sv_margin_lr - zoom_cell;
			current_sv_margin_top = current_sv_margin_top - zoom_cell;
			// Both margins are set to zero once either one reaches zero. From top 148 and sides
			// 150 with a step of 3, the top reaches -2 and the sides reach 0 on the 50th frame.
			if (current_sv_margin_lr <= 0 || current_sv_margin_top <= 0) {
				current_sv_margin_lr = 0;
				current_sv_margin_top = 0;
				join_solsabex_v.setVisibility(View.VISIBLE);//露出加入小蜜蜂
			}
			if (current_sv_margin_lr > 0) {

				lp.setMargins(current_sv_margin_lr, current_sv_margin_top,
						current_sv_margin_lr, 0);
				parent_sv.setLayoutParams(lp);
				mHandler.postDelayed(this, 20);
			} else {
				lp.setMargins(0, 0, 0, 0);
				parent_sv.setLayoutParams(lp);
				// Scrolling, which onCreate turned off, is turned on only when the zoom ends.
				parent_sv.setEnabled(true);
			}

		}
	};

	/**
	 * 放大行为
	 */
	private void zoomBook() {
		
		mHandler.postDelayed(zoomRunnable, 1000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			buyLayoutHeight = join_solsabex_v.getHeight();
			buyLayoutTop = join_solsabex_v.getTop();
			myScrollViewTop = join_solsabex_v.getTop();
		}
	}

	@Override
	public void onScroll(int scrollY) {
		Log.e("TAG", "joy-滑动到了底部 scrollY=" + scrollY);
	}

}
