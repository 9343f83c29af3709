/*
 * Shows the task screen: a collapsing app bar with the child's nickname and V-coin count above a
 * ViewPager of 100 weekly task pages, where the last page starts at today's midnight and each
 * earlier page starts 7 days before the next. The adapter stores each TaskContentFragment it
 * creates or restores in taskContentFragmentMap by position. Page selection and the fragment's own onResume
 * use that map to call toHandlerOnResume on a page: selection waits 750 ms and keeps only the
 * latest pending call, while onResume calls at once. User info callbacks refresh the nickname and
 * coin text. requestAdv can show a full-width dialog for the first advertisement returned.
 */
package cn.solsabex.solsabex.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.advertisement.AdvertisementController;
import cn.solsabex.solsabex.app.ToolbarFragment;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.protocol.response.Advertisement;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.task.view.AvatarImageBehavior;
import cn.solsabex.solsabex.user.User;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Layout(R.layout.fragment_task_table)
public class TaskTableFragment extends ToolbarFragment implements
        User.OnUserInfoUpdate, TaskManager.OnTaskUpdate, AppBarLayout.OnOffsetChangedListener {
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Both of these are static, so every instance of this fragment and any other class reads and
     * writes the same values.
     */
    public static String addName = "";
    public static int package_id = 0;

    public static TaskTableFragment newInstance() {
        return new TaskTableFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the User info callbacks (onUpdate, onUpdateChildInfo). onDestroy ends them with
        // User.getUser().unreg.
        User.getUser().reg(this);
        TaskManager.getTask().reg(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(((MainTabActivity) getActivity()).getCurrentFragment().equals(this)) {
            if (SolsabexApplication.advertisement == null) {
            	mMessage.setVisibility(View.GONE);
            }
            ((MainTabActivity) getActivity()).showNotice();
            changeIgnoredView();
        }
        toHandlerNowOnResume();
    }
    public void getPackageStatus(){

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        User.getUser().unreg(this);
        TaskManager.getTask().unreg(this);
        onResumeHandler.removeCallbacks(onResumeRunnable);
    }

    
    private void initView() {
    }
    

    /**
     * The view is returned as it was passed in, with wrap-content params whose left and top
     * margins are location[0] and location[1]. For example, {40, 120} gives leftMargin 40 and
     * topMargin 120.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 创建动画层
     */
    private ViewGroup anim_mask_layout;
    /**
     * Each call adds another full-screen transparent LinearLayout, with id Integer.MAX_VALUE, to
     * the window's decor view. It also makes the decor background transparent.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup)getActivity().getWindow().getDecorView();
        rootView.setBackgroundResource(android.R.color.transparent);
        LinearLayout animLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @ViewId(R.id.app_bar) AppBarLayout mAppBarLayout;
    @ViewId(R.id.toolbar_layout) CollapsingToolbarLayout mCollapsingToolbarLayout;
    @ViewId(R.id.coordinator_cl) CoordinatorLayout mCoordinatorLayout;
    @ViewId(R.id.iv_baby_avatar) private CircleImageView mAvatarIv;
    @ViewId(R.id.iv_baby_avatar_rl) private RelativeLayout iv_baby_avatar_rl;
    @ViewId(R.id.tv_baby_nickname) private TextView mBabyNicknameTv;
    @ViewId(R.id.v_coin_imv) private ImageView mVCoinImg;
    @ViewId(R.id.baby_photo_img) private ImageView baby_photo_img;
    @ViewId(R.id.tv_v_coin) private TextView mVCoinTv;
    @ViewId(R.id.main_framelayout_title) private FrameLayout mFrameParallax;
    /**
     * Bound to the same id as mVCoinImg, so both fields refer to one view. getCurrentVcoinImgWH
     * reads its width through this name.
     */
    @ViewId(R.id.v_coin_imv) ImageView mVCoinMenu;
    @ViewId(R.id.vp_content) private ViewPager mTaskContentVp;
    @ViewId(R.id.rl_main_task_head) public View head_main_task;
    @ViewId(R.id.baby_photo_img)
    private ImageView mBabyHeadImg;
    @ViewId(R.id.iv_baby_avatar) private CircleImageView baby_avatar_iv;
    @ViewId(R.id.ic_form_bell_img) ImageView mMessage;
    /**
     * Not injected from the layout. initMenuButton creates it in code.
     */
    ImageView mSignIn;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PAGE_ID is inherited from ToolbarFragment.
        PAGE_ID = "03-01";
        // The handler must exist before loadViewPager, because the page listener posts delayed
        // runnables to it. Since onViewCreated runs on the main thread, those runnables also run
        // there.
        onResumeHandler = new Handler();
        initView();
        initMenuButton();
        initParallaxValues();
        // Keeps two pages on each side of the visible one alive, so nearby weeks are not rebuilt
        // while swiping.
        mTaskContentVp.setOffscreenPageLimit(2);
        // Fills the nickname and coin text from the first baby right away, without waiting for an
        // update callback.
        onUpdateChildInfo(User.getUser().getFirstBaby());
        mAppBarLayout =(AppBarLayout)view.findViewById(R.id.app_bar);
        mAppBarLayout.addOnOffsetChangedListener(this);
        changeIgnoredView();
        // Comes last because it sets the adapter and jumps to the newest page, which reads the
        // views bound above.
        loadViewPager();
    }
    
    public void toScrollTitleTop(){
    	mCollapsingToolbarLayout.scrollTo(0, 0);
    }
    
    private void initParallaxValues() {
        CollapsingToolbarLayout.LayoutParams petBackgroundLp =
                (CollapsingToolbarLayout.LayoutParams) mFrameParallax.getLayoutParams();
        // A multiplier of 1.0 shifts the header frame by the full collapse offset, so it holds its
        // screen position while the bar collapses over it.
        petBackgroundLp.setParallaxMultiplier(1.0f);
        mFrameParallax.setLayoutParams(petBackgroundLp);
        
        
    }
    
    public void toHandOnResume(){
    	// Calls the page's fragment only if it is in the map and still attached. This prevents a
    	// call into a page that was never created or was detached.
    	if(taskContentFragmentMap != null && taskContentFragmentMap.get(currentPage) != null && taskContentFragmentMap.get(currentPage).isAdded()){
    		taskContentFragmentMap.get(currentPage).toHandlerOnResume();
    	}
    }
    
   
  
    private RelativeLayout.LayoutParams v_coin_pl;
    private RelativeLayout.LayoutParams m_txt_coin_pl;
    private boolean mIsTheTitleVisible = true;
    private boolean mIsTheTitleContainerVisible = true;
    private int v_coin_padding_max = 0;
    private int v_coin_padding_min = 0;
    private double v_coin_padding_scan = 0.0;
    private int v_coin_margin_right_max = 0;
    private int v_coin_margin_right_min = 0;
    private double v_coin_margin_right_scan = 0.0;
    int executeCountAnim = 0;
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    	Log.e(TAG, "joy-onOffsetChanged--i="+offset);
    	int maxScroll = appBarLayout.getTotalScrollRange();
        // 0 when fully expanded and 1 when fully collapsed; for example, offset -150 with a range
        // of 300 gives 0.5. Float division with a range of 0 yields NaN or Infinity, not an
        // exception.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
    }
    public void changeIgnoredView(){
    }
    
    
    private static String TAG = TaskTableFragment.class.getName();
    public static final  int count = 100;
    
    /**
     * Fades from 0 to 1 for VISIBLE and from 1 to 0 for any other value. setFillAfter keeps the
     * final alpha once the animation ends. The visibility argument only picks the direction and is
     * never applied to the view.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
    
    private TaskController mController = new TaskController();
    



    /**
     * 获取当前时间
     * */
    private long getCurTime(){
        // Returns today's local midnight in milliseconds. For example, a call at 15:42 yields
        // today 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    public void loadViewPager(){
    	mTaskContentVp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				TaskContentFragment tf = null;
				// Page 99 gets today's midnight. Every other page goes back (count-position-1)
				// weeks of calendar days, so position 97 starts 14 days before today at midnight,
				// whatever daylight saving does in between.
				if(position+1 == count){
					tf = TaskContentFragment.newInstance(  getCurTime(),null,position);
				} else {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(getCurTime());
					calendar.add(Calendar.DAY_OF_MONTH, 7*(position+1-count));
					tf = TaskContentFragment.newInstance( calendar.getTimeInMillis(),null,position);
				}
				// getItem runs only when the fragment manager has no fragment for this position;
				// instantiateItem below records the page either way.
				return tf;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Records every page, also those the fragment manager restores after a
				// re-creation, for which getItem is not called.
				Object page = super.instantiateItem(container, position);
				taskContentFragmentMap.put(position, (TaskContentFragment) page);
				return page;
			}

			@Override
			public int getCount() {
				return count;
			}
			@Override
			public int getItemPosition(Object object) {
				// Reports every page as changed whenever notifyDataSetChanged is called, so
				// ViewPager re-places all pages.
				return POSITION_NONE;
			}
		});
    	mTaskContentVp.getAdapter().notifyDataSetChanged();
    	// Opens on the newest week, index 99, which matches the field's initial value.
    	currentPage = TaskTableFragment.count-1;
    	mTaskContentVp.setCurrentItem(currentPage);
    	mTaskContentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		
    		
			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
				Log.e(TAG, "joy-onPageChangeListener-onPageScrolled-position="+position);
			}

			@Override
			public void onPageSelected(int position) {
				toHandlerResume(position);
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.e(TAG, "joy-onPageChangeListener-onPageScrollStateChanged-state="+state);
			}
		});
    }
    
    private int currentPage = 99;
    class MyOnResumeRuunable implements Runnable{
    	private int position;
    	MyOnResumeRuunable(int position){
    		this.position = position;
    	}

		@Override
		public void run() {
			// Looks up the page's fragment only when the delayed callback fires, so it reads
			// whatever the map holds at that moment.
			taskContentFragmentMap.get(position).toHandlerOnResume();
		}
    }
    private MyOnResumeRuunable onResumeRunnable;
    private Handler  onResumeHandler;
    private void toHandlerResume(int position){
    	// Cancels the pending call before posting a new one, so only the last page chosen within
    	// 750 ms is refreshed. A quick swipe 99→98→97 refreshes only 97.
    	onResumeHandler.removeCallbacks(onResumeRunnable);
    	onResumeRunnable = new MyOnResumeRuunable(position);
    	onResumeHandler.postDelayed(onResumeRunnable,750);
    }
    
    public void toHandlerNowOnResume(){
    	if(taskContentFragmentMap !=null && taskContentFragmentMap.get(currentPage) != null && taskContentFragmentMap.get(currentPage).isAdded()){
    		taskContentFragmentMap.get(currentPage).toHandlerOnResume();
    	}
    }
    public int getCurrentPage(){
    	return currentPage;
    }
    
    
    
    private Map<Integer,TaskContentFragment> taskContentFragmentMap = new HashMap<Integer,TaskContentFragment>();
    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Takes the first advertisement and saves its URL under "adv_url". When isFirst is true and
	 * that URL matches the saved one, nothing is shown, so the same ad appears on a first call
	 * only once. Calls with isFirst false always show the dialog.
	 */
	private void requestAdv(final boolean isFirst) {
		new AdvertisementController().getAds(new DataCallback<Advertisement[]>(getActivity()) {

			@Override
			public void success(final Advertisement[] data) {
				if (data != null && data.length != 0) {
					String url = SolsabexApplication.getApp().getString("adv_url", "");
					if (isFirst && url.equals(data[0].getUrl())) {
						return;
					}
					SolsabexApplication.getApp().putString("adv_url", data[0].getUrl());
					final AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
					final RelativeLayout layout = new RelativeLayout(getActivity());

					ImageView close = new ImageView(getActivity());
					close.setId(R.id.iv_clear);
					RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					close.setLayoutParams(closeParams);
					close.setImageResource(R.mipmap.adv_close);
					close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							builder.dismiss();
							builder.cancel();
						}
					});
					layout.addView(close);

					final View imageView = new View(getActivity());

					RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					// The 8dp side margins are converted to pixels for the current screen density.
					imageParams.leftMargin = AppUtil.dp2Px(getActivity(), 8); // 8dp
					imageParams.rightMargin = AppUtil.dp2Px(getActivity(), 8); // 8dp
					// Puts the clickable area below the close button that was given the id
					// R.id.iv_clear.
					imageParams.addRule(RelativeLayout.BELOW, R.id.iv_clear);
					imageView.setLayoutParams(imageParams);
					layout.addView(imageView);

					builder.setView(layout, 0, 0, 0, 0);
					builder.show();
					// Size and gravity are set on the window after show(), once the dialog has
					// built its window. The dialog is pinned to the top, 18dp narrower and 150dp
					// shorter than the screen.
					WindowManager.LayoutParams params = builder.getWindow().getAttributes();
					params.width = AppUtil.getWidth(getActivity()) - AppUtil.dp2Px(getActivity(), 18);
					params.gravity = Gravity.TOP;
					params.height = AppUtil.getHeight(getActivity()) - AppUtil.dp2Px(getActivity(), 150);
					builder.getWindow().setAttributes(params);
					builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					layout.invalidate();
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the ad area opens the first ad's URL in Html5Activity. The
							// dialog stays open until the close button is tapped.
							Html5Activity.launch(getActivity(), data[0].getUrl(), "");
						}
					});

				}
			}
		}, 2);
	}

    private void initMenuButton() {
    	mSignIn = new ImageView(getActivity());
    	Toolbar.LayoutParams lp = new Toolbar.LayoutParams(AppUtil.dp2Px(getActivity(), 25), AppUtil.dp2Px(getActivity(), 25));
    	// The bell opens the activity's showAbsAdsDialog. initMenuButton must run after the views
    	// are bound, since mMessage comes from the layout.
    	mMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ((MainTabActivity) getActivity()).showAbsAdsDialog();
			}
		});
    }
    private void initBabyAvatar() {
    }
    
    

    @Override
    public void onUpdate(UserInfo userInfo) {

    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo info) {
    	// Callbacks can arrive while the fragment is detached, and this check skips view updates
    	// in that case. info must be non-null here.
    	if(isAdded()) {
    		mBabyNicknameTv.setText(info.getNickname());
    		updateVCoin(info.getV_coin());
    	
    	}
    }

    public void updateVCoin(int vCoin) {
		// getResources throws IllegalStateException when the fragment is not attached. The catch
		// swallows that and any formatting error, leaving the old text on screen.
		try {
			String vCoinString = getResources().getString(R.string.v_coin);
			mVCoinTv.setText(String.format(vCoinString, vCoin));
    	} catch (Exception e) {
			
		}
    }
    private int getCurrentVcoinImgWH(){
        // min + (max - min) equals vcoin_max_W_H. With min 20 and max 40, a width of 30 or 50
        // returns 20, and a width of exactly 40 returns 0.
        int centerV = AvatarImageBehavior.vcoin_min_W_H  + (AvatarImageBehavior.vcoin_max_W_H - AvatarImageBehavior.vcoin_min_W_H);
        int width = mVCoinMenu.getLayoutParams().width;
        int result = 0;
        if(width > centerV){
            result = (AvatarImageBehavior.vcoin_max_W_H - AvatarImageBehavior.vcoin_min_W_H);
        } else if(width < centerV){
            result = (AvatarImageBehavior.vcoin_max_W_H - AvatarImageBehavior.vcoin_min_W_H);
        }
        Log.e(TAG, "joy-getCurrentVcoinImgWH--width="+width);
        return result;
    }
    
    @Override
    public void onUpdate() {
    }
    
    private String getAgeDiff(String time) {
        long aveDay = 0;
        long aveYear = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(time);
            // Whole days from the parsed date's local midnight to now. Years are those days
            // divided by 365, ignoring leap days, so 800 days gives "2". A date that fails to
            // parse returns "0".
            aveDay = (System.currentTimeMillis() - date.getTime()) / 1000 / 60 / 60 / 24;
            aveYear = aveDay / 365;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(aveYear);
    }
}
