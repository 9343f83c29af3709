/*
 * Shows the packages home screen as a RecyclerView list that mixes two kinds of rows, taken from
 * one List<Object>. A row that holds a RecommendMultiSpecial becomes a block of hot packages, new
 * packages and specials. Any other row is cast to a List<AdvertisementList> and shown as a
 * swipeable ad pager, with a radio-button page indicator. Taps on pictures and ads start other
 * activities through the host BaseActivity, with ids and settings passed as Intent extras. Each
 * ad's action code and JSON parameters decide which screen opens. The ad click handlers look up
 * the tapped ad in the titleData field, which the constructor and setData fill from the first item
 * of the data list.
 */
package cn.solsabex.solsabex.packages.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.html5.Html5PackageActivity;
import cn.solsabex.solsabex.mine.MyBabyActivity;
import cn.solsabex.solsabex.mine.UserInfoActivity;
import cn.solsabex.solsabex.packages.PackageSpecailActivity;
import cn.solsabex.solsabex.packages.RecommendPackageTypeActivity;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.RecommendMultiSpecial;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSpecial;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.reward.CreateMyTaskActivty;
import cn.solsabex.solsabex.reward.EditRewardActivity;
import cn.solsabex.solsabex.task.SourceNewMaterialActivity;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.view.SolsabexRoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter depends on the runtime type of each item in mData. It does not use a stored type
 * field, so whatever is placed in the list decides both the view type and the casts made during
 * binding.
 */
public class PackagesMultTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = PackagesMultTypeAdapter.class.getSimpleName();
	/**
	 * Holds mixed items. The first item is expected to be the ad list, and RecommendMultiSpecial
	 * items follow it. The list is kept as given, so changes made by the caller show up on the
	 * next bind.
	 */
	private List<Object> mData;
	/**
	 * Uses a memory cache only. Thumbnails that are rebound while scrolling can then come from
	 * memory instead of being fetched again.
	 */
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	private PackagesController mController;
	
	/**
	 * Shared by every hot and new package picture. The view's tag must be an Integer package id,
	 * as set during binding. A tag of 0 is ignored, so no page opens for it.
	 */
	View.OnClickListener packageImgOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int recommend_package_id = (Integer) v.getTag();
			if(recommend_package_id != 0){
				intoPageHtml5(recommend_package_id,1);
			}
		}
	};
	/**
	 * Reads the whole RecommendPackageSpecial back from the view tag set in onBindViewHolder. It
	 * copies the special's id, name and description fields into the extras for the special screen.
	 * A null tag does nothing.
	 */
	View.OnClickListener specialImgOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RecommendPackageSpecial data = (RecommendPackageSpecial)v.getTag();
			if(data != null){
				Intent intent = new Intent(_context , PackageSpecailActivity.class);
				intent.putExtra("recommend_special_id", data.getRecommend_special_id());
				intent.putExtra("special_name", data.getName());
				intent.putExtra("description_type", data.getDescription_type());
				intent.putExtra("description_image_url", data.getDescription_image_url());
				intent.putExtra("description_text", data.getDescription_text());
				_context.startActivity(intent);
			}
		}
	};
	private BaseActivity _context;// 上下文容器

	/**
	 * titleData is taken from index 0 only when that item is not a RecommendMultiSpecial. A list
	 * that starts with a package block leaves titleData null. Pager clicks read titleData, so they
	 * rely on it being set.
	 */
	public PackagesMultTypeAdapter(BaseActivity context,List<Object> data, PackagesController controller) {
		this.mData = data;
		this.mController = controller;
		this._context = context;
		if(data!= null && data.size() > 0){
			if(!(data.get(0) instanceof RecommendMultiSpecial)){
				titleData =(List<AdvertisementList>) data.get(0);
			}
		}
	}

	/**
	 * Precondition: data must not be empty, and index 0 must be a List. An empty list throws
	 * IndexOutOfBoundsException. A first item that is not a List, such as a RecommendMultiSpecial,
	 * throws ClassCastException before mData is replaced.
	 */
	public void setData(List<Object> data){
		this.titleData =(List<AdvertisementList>) data.get(0);
		this.mData = data;
	}
	public List<Object> getData(){
		return mData;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		// Type 10 is the ad pager row. It is inflated against the parent without attaching, so the
		// RecyclerView adds the view itself. Every other type gets the package block layout.
		if (viewType == 10) {
			return new PackagesActivityAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_packages_activity, viewGroup, false));
		} else {
			// Inflated without a parent view group. Any layout attributes on the layout's root are
			// not measured against the RecyclerView.
			return new PackagesAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_packages_mult_type_content, null));
		}
		
	}

	@Override
	public int getItemCount() {
		return getSize();
	}
	private int getSize(){
		return mData.size();
	}
	
	// 11: recommended packages block, 10: advertisement pager
	@Override
	public int getItemViewType(int position) {
		if(mData.get(position) instanceof RecommendMultiSpecial){
			return 11;
		}else{ 
			return 10;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			final int position) {
		// Calls getItemViewType again, so the branch always matches the holder that
		// onCreateViewHolder built for this position.
		if (getItemViewType(position) == 10) {
			// This local shadows the titleData field. The pager shown here uses the list at this
			// position, while the pager's click handler reads the field.
			List<AdvertisementList> titleData = (List<AdvertisementList>) mData.get(position);
			final PackagesActivityAdapterHolder holder = (PackagesActivityAdapterHolder) viewHolder;
			
			// An empty ad list hides both the pager and its indicator, and no PagerAdapter is
			// created for it.
			if(titleData.size() > 0){
				holder.tuijianPager.setVisibility(View.VISIBLE);
				holder.tuidjianRgp.setVisibility(View.VISIBLE);
				// A new PagegerAdapger is built on every bind. Its constructor rebuilds the radio
				// buttons and replaces the page-change listener on this holder's pager.
				holder.tuijianPager.setAdapter(new PagegerAdapger(_context, holder, titleData));
			}else{
				
				// Hides the views without detaching any earlier adapter. Only the visibility
				// changes here.
				holder.tuijianPager.setVisibility(View.GONE);
				holder.tuidjianRgp.setVisibility(View.GONE);
			}
			
		} else {
			// Rows of type 11 always hold a RecommendMultiSpecial, because getItemViewType returns
			// 11 only after the same instanceof check.
			RecommendMultiSpecial rms = (RecommendMultiSpecial)mData.get(position);
			PackagesAdapterHolder holder = (PackagesAdapterHolder) viewHolder;
			// Must run before the loops below. The slot arrays stay null until packageView fills
			// them from the annotated fields.
			holder.packageView();
			// The hot header opens the package-type list with type 1. The new header below uses
			// type 2.
			holder.hot_package_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent packageIntent = new Intent(_context,RecommendPackageTypeActivity.class);
					packageIntent.putExtra("type", 1);
					_context.startActivity(packageIntent);
				}
			});
			int i = 0;
			// Shows at most four hot packages, and stops sooner if the array is shorter. For
			// example, six hot packages fill slots 0 to 3 and the rest are not shown. With two
			// packages, only slots 0 and 1 are written, and the other slots keep what they already
			// showed.
			for (i = 0; i < rms.getRecommend_package_by_hot().length && i < 4; i++) {
				RecommendPackages pps = rms.getRecommend_package_by_hot()[i];
				// The null check covers only the picture. The name and count text views in the
				// same slot are written without a check.
				if(holder.hot_imgs[i] != null){
					if(!"".equals(pps.getSmall_image_url())){
						SolsabexApplication.getImageLoader(_context).displayImage(pps.getSmall_image_url(), holder.hot_imgs[i], thumbOptions);
					}
					// Storing the int boxes it to an Integer, which is the type packageImgOnclick
					// casts the tag back to.
					holder.hot_imgs[i].setTag(pps.getRecommend_package_id());
					holder.hot_imgs[i].setOnClickListener(packageImgOnclick);
				}
				holder.hot_txts[i].setText(pps.getName());
				// The total member count is written as a number followed by a fixed text suffix.
				holder.hot_txt_counts[i].setText(pps.getMember_count_all()+"人参与");

			}
			holder.new_package_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent packageIntent = new Intent(_context,RecommendPackageTypeActivity.class);
					packageIntent.putExtra("type", 2);
					_context.startActivity(packageIntent);
				}
			});
			// Also capped at 4 new slots.
			for (i = 0; i < rms.getRecommend_package_by_new().length && i < 4; i++) {
				RecommendPackages pps = rms.getRecommend_package_by_new()[i];
				if(holder.new_imgs[i] != null){
					if(!"".equals(pps.getSmall_image_url())){
						SolsabexApplication.getImageLoader(_context).displayImage(pps.getSmall_image_url(), holder.new_imgs[i], thumbOptions);
					}
					holder.new_imgs[i].setTag(pps.getRecommend_package_id());
					holder.new_imgs[i].setOnClickListener(packageImgOnclick);
				}
				holder.new_txts[i].setText(pps.getName());
			}
			// Up to five specials, which matches the five special_imgs slots. Slots beyond the
			// array length are not touched, so their visibility stays as the layout or an earlier
			// bind set it.
			for (i = 0; i < rms.getRecommend_package_specials().length && i < 5; i++) {
				RecommendPackageSpecial rps = rms.getRecommend_package_specials()[i];
				if(!"".equals(rps.getSmall_image_url())){
					SolsabexApplication.getImageLoader(_context).displayImage(rps.getSmall_image_url(), holder.special_imgs[i], thumbOptions);
				}
				// Made visible here because the slot is being filled. The layout may start these
				// pictures hidden.
				holder.special_imgs[i].setVisibility(View.VISIBLE);
				// The tag is the full special object, not an id. specialImgOnclick needs its name
				// and description fields as well.
				holder.special_imgs[i].setTag(rps);
				holder.special_imgs[i].setOnClickListener(specialImgOnclick);
			}
		}
	}
	/**
	 * Opens the package page with only the package id as an extra, and does not wait for a result.
	 */
	private void intoPageHtml5(int recommend_package_id, int position) {
		Intent intent = new Intent(_context,Html5PackageActivity.class);
		intent.putExtra("recommend_package_id", recommend_package_id);
		_context.startActivity(intent);
	}
	private void intoPageHtml5taocan(int recommend_package_id, final int position) {
		_context.showLoading();
		mController.get_recommend_package_detail(User.getUser().getFirstBaby().getChild_id(), recommend_package_id, new DataCallback<RecommendPackageDetail>(_context) {
			@Override
			public void success(RecommendPackageDetail data) {
				_context.hideLoading();
				Intent intent = new Intent(_context,Html5Activity.class);
				intent.putExtra("title", data.getName());
				intent.putExtra("url", data.getPackage_detail_url());
				intent.putExtra("recommend_package_id", data.getRecommend_package_id());
				intent.putExtra("expert_logo_url", data.getExpert_logo_url());
				intent.putExtra("expert_url", data.getExpert_url());
				intent.putExtra("expert_id", data.getExpert_id());
				intent.putExtra("expert_share_url", data.getExpert_share_url());
				intent.putExtra("small_image_url", data.getSmall_image_url());
				intent.putExtra("package_detail_url", data.getPackage_detail_url());
				intent.putExtra("package_detail_share_url", data.getPackage_detail_url());
				intent.putExtra("price_now", data.getPrice_now());
				intent.putExtra("is_enabled", data.getIs_enabled());
				intent.putExtra("isshow", true);
				
				
				intent.putExtra("position", position);
				intent.putExtra("package_id", data.getPackage_id());
				intent.putExtra("member_count_all", data.getMember_count_all());
				intent.putExtra("is_contract", data.getIs_contract());
				intent.putExtra("contract_text",data.getContract_text());

				//统计页面代码
				intent.putExtra("PAGE_ID", "04-03");

				_context.startActivityForResult(intent,MainTabActivity.HTML5_ACTION);
				
			}

			@Override
			public void failure(ProtocolCallback.ProtocolError error) {
				super.failure(error);
				_context.hideLoading();
			}
		});
	}
	
   /**
    * Pages one ad row. All page views are built up front in initAllItems and kept in items,
    * indexed the same way as data. instantiateItem and destroyItem only add and remove those
    * prebuilt views on the holder's ViewPager.
    */
   public class PagegerAdapger extends PagerAdapter{
   	/**
   	 * Holds one prebuilt page view per ad, in data order. Its size equals data.size() once the
   	 * constructor has run.
   	 */
   	private ArrayList<View>  items = new ArrayList<View>();
   	private Activity _context;// 上下文容器
   	private PackagesActivityAdapterHolder _holder;
   	private List<AdvertisementList> data;
   	/**
   	 * Has the same length as data. Entries are filled only when there is more than one ad, so with
   	 * a single ad every entry stays null.
   	 */
   	private RadioButton[] radioButtons;

   	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

   	public PagegerAdapger( Activity context, final PackagesActivityAdapterHolder holder, List<AdvertisementList> data) {
   		this._context = context;
   		this.data = data;
   		this._holder = holder;
   		initAllItems();
   		// initAllItems must run first. The listener divides by items.size() and indexes
   		// radioButtons, and both are built there.
   		_holder.tuijianPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
   			@Override
   			public void onPageSelected(int position) {
   				// Because getCount equals items.size(), the modulo leaves any valid position
   				// unchanged; for example, 2 % 3 = 2. The result is stored in the outer adapter's
   				// mCurrentItem field.
   				mCurrentItem =  position % items.size();
   				_holder.tuijianPager.setCurrentItem(mCurrentItem);
   				// Each radio button's id equals its index, so this checks the button that matches
   				// the selected page.
   				_holder.tuidjianRgp.check(radioButtons[mCurrentItem].getId());
   			}
   			@Override
   			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
   			@Override
   			public void onPageScrollStateChanged(int state) {}
   		});
   	}

   	@Override
   	public int getCount() {
   		// A null data list gives zero pages.
   		return (data == null ? 0 : data.size());
   	}

   	@Override
   	public Object instantiateItem(View container, int position) {
   		// Returns the prebuilt view instead of inflating a new one. isViewFromObject can then
   		// match the view and the returned key by identity.
   		View layout = items.get(position % items.size());
   		_holder.tuijianPager.addView(layout);
   		return layout;
   	}

   	@Override
   	public void destroyItem(View container, int position, Object object) {
   		// With a single ad, the page view is never removed from the pager once it has been added.
   		if (data.size() > 1) {
   			View layout = items.get(position % items.size());
   			_holder.tuijianPager.removeView(layout);
   		}
   	}

   	@Override
   	public boolean isViewFromObject(View view, Object object) {
   		return view == object;
   	}
   	/**
   	 * The page views and radio buttons are built together in one pass, so items[i],
   	 * radioButtons[i] and data[i] all refer to the same ad.
   	 */
   	private void initAllItems() {
   		radioButtons = new RadioButton[data.size()];
   		// Clears indicator buttons left by an earlier pager on this recycled holder before new
   		// ones are added.
   		_holder.tuidjianRgp.removeAllViews();
   		for (int i = 0; i < data.size(); i++) {
   			items.add(initPagerItem(i));
   			// Indicator buttons are created only when there are at least two ads. A single ad gets
   			// a page but no indicator.
   			if(data.size() > 1){
   				RadioButton rb = new RadioButton(_holder.tuidjianRgp.getContext());
   				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
   				params.setMargins(AppUtil.dp2Px(_context, 5.0F), 0, AppUtil.dp2Px(_context, 5.0F), 0);
   				rb.setLayoutParams(params);
   				// Buttons are not clickable, so the indicator only follows swipes and cannot be
   				// used to change the page.
   				rb.setClickable(false);
   				rb.setButtonDrawable(R.drawable.btn_radio_holo_light1);
   				rb.setTag(i);
   				// Setting the id to the index is what lets check(0) and
   				// check(radioButtons[i].getId()) select a button by its page number.
   				rb.setId(i);
   				_holder.tuidjianRgp.addView(rb,i);
   				radioButtons[i] = rb;
   			}
   			
   		}
   		// Selects the first dot so that the indicator matches the pager's starting page, 0.
   		if(data.size() > 1){
   			_holder.tuidjianRgp.check(0);
   		}
   	}
   	/**
   	 * Builds one ad page. The fallback title text depends on image_url. The picture is loaded from
   	 * small_image_url, so the two fields are checked separately.
   	 */
   	private View initPagerItem(final int position) {
   		View layout = LayoutInflater.from(_context).inflate(R.layout.tuijian_activitys_item, null);
   		ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_actiivty_item_img);
   		TextView deftxt = (TextView)layout.findViewById(R.id.default_package_name_txt);
   		// An image_url that is empty, or that holds exactly two double-quote characters, counts as
   		// having no image. In that case the ad title is shown as text instead.
   		if("".equals(data.get(position).getImage_url()) || "\"\"".equals(data.get(position).getImage_url())){
   			deftxt.setVisibility(View.VISIBLE);
   			deftxt.setText(data.get(position).getTitle());
   			
   		}else{
   			deftxt.setVisibility(View.GONE);
   			deftxt.setText("");
   		}
   		// Empty small_image_url values are skipped, so the ImageView keeps the layout's default
   		// drawable.
   		if(!"".equals(data.get(position).getSmall_image_url())){
   			SolsabexApplication.getImageLoader(_context).displayImage(data.get(position).getSmall_image_url(), imageView, thumbOptions);
   		}
   		imageView.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// The ad is looked up by this page's index in the outer adapter's titleData list,
   				// not in this pager's own data list.
   				AdvertisementList at = titleData.get(position);
   				Log.e("tag", "joy-initPagerItem--onClick-parameters="+at.getParameters()+"   at.getAction()="+at.getAction());
   				String url = "";
   				// The action code chooses the screen to open. Most cases need getParameters to be
   				// a non-empty JSON String. A missing key makes getString or getInt throw
   				// JSONException, which is printed, and nothing opens.
   				switch (at.getAction()) {
   				case 0:
   					// Action 0 opens no screen. A non-empty description field is shown in a
   					// dialog, and an empty one shows nothing.
   					if(at.getParameters() instanceof String){
   						if(!"".equals(at.getParameters().toString())){
   							JSONObject job;
   							try {
   								job = new JSONObject(at.getParameters().toString());
   								String description = job.getString("description");
   								if(!"".equals(description)){
   									showMessage(description);
   								}
   							} catch (JSONException e1) {
   								e1.printStackTrace();
   							}
   						}
   					}
   					break;
   					//web 前端url页面
   				case 1:
   					
   					// Action 1 opens the url field in the web activity with sharing turned on. An
   					// empty url opens nothing.
   					if(at.getParameters() instanceof String){
   						if(!"".equals(at.getParameters().toString())){
   							JSONObject job;
   							try {
   								job = new JSONObject(at.getParameters().toString());
   								url = job.getString("url");
   								if(!"".equals(url)){
   									Intent intent = new Intent(_context,Html5Activity.class);
   									intent.putExtra("url", url);
   									intent.putExtra("is_share", true);
   									intent.putExtra("iswebshare", true);
   									_context.startActivity(intent);
   								}
   							} catch (JSONException e1) {
   								e1.printStackTrace();
   							}
   						}
   					}
   					break;
   				case 2:
   					// Action 2 stays in the app shell and switches the main tab activity to tab
   					// index 1.
   					MainTabActivity.getInstance().changePositionFragment(1);
   					break;
   				case 3://创建任务页面 create-task-activity
   					Intent intent3 = new Intent(_context , CreateMyTaskActivty.class);
   					_context.startActivity(intent3);
   					break;
   				case 4://创建奖励页面 create-reward-activity
   					// Actions 4 and 9 both open the reward editor with isAdd set to true. Actions
   					// 3 and 8 both open task creation.
   					Intent intent4 = new Intent(_context , EditRewardActivity.class);
   					intent4.putExtra("isAdd", true);
   					_context.startActivity(intent4);
   					break;
   				case 6:
   					if(at.getParameters() instanceof String){
   						if(!"".equals(at.getParameters().toString())){
   							JSONObject job;
   							try {
   								job = new JSONObject(at.getParameters().toString());
   								// For example, parameters of {"recommend_package_id": 42} give 42,
   								// which is passed to the inner intoPageHtml5. An id of 0 opens
   								// nothing.
   								int recommend_package_id = job.getInt("recommend_package_id");
   								if(recommend_package_id != 0){
   									intoPageHtml5(recommend_package_id);
   								}
   							} catch (JSONException e1) {
   								e1.printStackTrace();
   							}
   						}
   					}
   					break;
   				case 7:
   					if(at.getParameters() instanceof String){
   						if(!"".equals(at.getParameters().toString())){
   							JSONObject job;
   							try {
   								// Action 7 reads package_id and opens the material screen only
   								// when the id is non-zero.
   								job = new JSONObject(at.getParameters().toString());
   								int package_id = job.getInt("package_id");
   								if(package_id != 0){
   									Intent intent7 = new Intent(_context,SourceNewMaterialActivity.class);
   									intent7.putExtra("package_id", package_id);
   									_context.startActivity(intent7);
   								}
   							} catch (JSONException e1) {
   								e1.printStackTrace();
   							}
   						}
   					}
   					break;
   				case 8:
   					Intent intent8 = new Intent(_context , CreateMyTaskActivty.class);
   					_context.startActivity(intent8);
   					break;
   				case 9:
   					Intent intent9 = new Intent(_context , EditRewardActivity.class);
   					intent9.putExtra("isAdd", true);
   					_context.startActivity(intent9);
   					break;
   				case 10://用户profile页面 user-info-activity
   					Intent intent10 = new Intent(_context , UserInfoActivity.class);
   					_context.startActivity(intent10);
   					break;
   				case 11:
   					Intent intent11 = new Intent(_context , MyBabyActivity.class);
   					_context.startActivity(intent11);
   					break;
   				case 12://专家页面 packages-expert-webview
   					if(at.getParameters() instanceof String){
   						if(!"".equals(at.getParameters().toString())){
   							JSONObject job;
   							try {
   								// Action 12 needs all four expert keys. If any one is missing, the
   								// exception is thrown before the Intent is built. expert_url is
   								// used both as the page URL and as its own extra.
   								job = new JSONObject(at.getParameters().toString());
   								String expert_name = job.getString("expert_name");
   								String expert_logo_url = job.getString("expert_logo_url");
   								String expert_url = job.getString("expert_url");
   								String expert_share_url = job.getString("expert_share_url");
		   								Intent intent = new Intent(_context,Html5Activity.class);
		   								intent.putExtra("url", expert_url);
		   								intent.putExtra("expert_logo_url", expert_logo_url);
		   								intent.putExtra("expert_name", expert_name);
		   								intent.putExtra("expert_url", expert_url);
		   								intent.putExtra("expert_share_url", expert_share_url);
		   								_context.startActivity(intent);
   								
   							} catch (JSONException e1) {
   								e1.printStackTrace();
   							}
   						}
   					}
   					break;
   				case 13://包内专题
   					if(at.getParameters() instanceof String){
   						if(!"".equals(at.getParameters().toString())){
   							JSONObject job;
   							try {
   								// Action 13 needs both recommend_special_id and name. Unlike the
   								// special tap in the package block, no description extras are
   								// passed.
   								job = new JSONObject(at.getParameters().toString());
   								int recommend_special_id = job.getInt("recommend_special_id");
   								String name = job.getString("name");
   								Intent intent13 = new Intent(_context,PackageSpecailActivity.class);
   								intent13.putExtra("recommend_special_id", recommend_special_id);
   								intent13.putExtra("special_name", name);
   								_context.startActivity(intent13);
   							} catch (JSONException e1) {
   								e1.printStackTrace();
   							}
   						}
   					}
   					break;
				case 14://活动页面
					// Action 14 is the only case that expects an Integer instead of a JSON String.
					// For example, parameters of 15 open activity 15 with sharing and the show
					// flag turned off.
					if(at.getParameters() instanceof Integer){	
   							
	   						try {
	   							int activity_id = (Integer)at.getParameters();
	   							Intent intent = new Intent(_context,Html5ActivityActivity.class);
	   							intent.putExtra("activity_id", activity_id);
	   							intent.putExtra("isshow", false);
	   							intent.putExtra("is_share", false);
	   							//统计页面编码
	   							intent.putExtra("PAGE_ID", "07-02");
	   							_context.startActivity(intent);
	   						} catch (Exception e1) {
	   							e1.printStackTrace();
	   						}
   					}
   					break;
				default:
					break;
   				}
   			}

   		});

   		return layout;
   	}
   	/**
   	 * Differs from the outer intoPageHtml5 in three ways: it opens Html5Activity, turns on
   	 * sharing, and waits for a result with MainTabActivity.HTML5_ACTION.
   	 */
   	private void intoPageHtml5(int recommend_package_id) {
		Intent intent = new Intent(_context , Html5Activity.class);
		intent.putExtra("recommend_package_id", recommend_package_id);
		intent.putExtra("is_share", true);
		_context.startActivityForResult(intent, MainTabActivity.HTML5_ACTION);
	}

   	
   }
   
   /**
    * Holds the package block views. The numbered fields are gathered into arrays by packageView,
    * so the bind loops can address slots by index.
    */
   public static class PackagesAdapterHolder extends RecyclerView.ViewHolder {
	   @ViewId(R.id.hot_package_rl)
	   public RelativeLayout hot_package_rl;
	   @ViewId(R.id.hot_img1)
	   public SolsabexRoundImageView hot_img1;
	   @ViewId(R.id.hot_img2)
	   public SolsabexRoundImageView hot_img2;
	   @ViewId(R.id.hot_img3)
	   public SolsabexRoundImageView hot_img3;
	   @ViewId(R.id.hot_img4)
	   public SolsabexRoundImageView hot_img4;
	   @ViewId(R.id.hot_txt_count1)
	   public TextView hot_txt_count1;
	   @ViewId(R.id.hot_txt_count2)
	   public TextView hot_txt_count2;
	   @ViewId(R.id.hot_txt_count3)
	   public TextView hot_txt_count3;
	   @ViewId(R.id.hot_txt_count4)
	   public TextView hot_txt_count4;
	   @ViewId(R.id.hot_txt1)
	   public TextView hot_txt1;
	   @ViewId(R.id.hot_txt2)
	   public TextView hot_txt2;
	   @ViewId(R.id.hot_txt3)
	   public TextView hot_txt3;
	   @ViewId(R.id.hot_txt4)
	   public TextView hot_txt4;
	   public SolsabexRoundImageView[] hot_imgs ;
	   public TextView[] hot_txts ;
	   public TextView[] hot_txt_counts ;
	   
	   @ViewId(R.id.new_package_rl)
	   public RelativeLayout new_package_rl;
	   @ViewId(R.id.new_img1)
	   public SolsabexRoundImageView new_img1;
	   @ViewId(R.id.new_img2)
	   public SolsabexRoundImageView new_img2;
	   @ViewId(R.id.new_img3)
	   public SolsabexRoundImageView new_img3;
	   @ViewId(R.id.new_img4)
	   public SolsabexRoundImageView new_img4;
	   
	   @ViewId(R.id.new_txt1)
	   public TextView new_txt1;
	   @ViewId(R.id.new_txt2)
	   public TextView new_txt2;
	   @ViewId(R.id.new_txt3)
	   public TextView new_txt3;
	   @ViewId(R.id.new_txt4)
	   public TextView new_txt4;
	   public SolsabexRoundImageView[] new_imgs ;
	   public TextView[] new_txts ;

	   @ViewId(R.id.special_img1)
	   public SolsabexRoundImageView special_img1;
	   @ViewId(R.id.special_img2)
	   public SolsabexRoundImageView special_img2;
	   @ViewId(R.id.special_img3)
	   public SolsabexRoundImageView special_img3;
	   @ViewId(R.id.special_img4)
	   public SolsabexRoundImageView special_img4;
	   @ViewId(R.id.special_img5)
	   public SolsabexRoundImageView special_img5;
	   public SolsabexRoundImageView[] special_imgs ;

	   public PackagesAdapterHolder(View itemView) {
			super(itemView);
			// The @ViewId fields are never assigned elsewhere in this class, so this call must
			// fill them before packageView or binding reads them.
			UIAnnotationParser.parserClassByView(this, itemView);
	   }
	   public void packageView(){
		   // Builds new arrays on every call, from the fields the parser filled. Arrays of length
		   // 5 leave index 4 null wherever only four views are assigned.
		   hot_imgs = new SolsabexRoundImageView[5];
		   hot_imgs[0] = hot_img1;
		   hot_imgs[1] = hot_img2;
		   hot_imgs[2] = hot_img3;
		   hot_imgs[3] = hot_img4;
		   hot_txts = new TextView[4];
		   hot_txts[0] = hot_txt1;
		   hot_txts[1] = hot_txt2;
		   hot_txts[2] = hot_txt3;
		   hot_txts[3] = hot_txt4;
		   hot_txt_counts = new TextView[4];
		   hot_txt_counts[0] = hot_txt_count1;
		   hot_txt_counts[1] = hot_txt_count2;
		   hot_txt_counts[2] = hot_txt_count3;
		   hot_txt_counts[3] = hot_txt_count4;

		   new_imgs = new SolsabexRoundImageView[5];
		   new_imgs[0] = new_img1;
		   new_imgs[1] = new_img2;
		   new_imgs[2] = new_img3;
		   new_imgs[3] = new_img4;
		   new_txts = new TextView[4];
		   new_txts[0] = new_txt1;
		   new_txts[1] = new_txt2;
		   new_txts[2] = new_txt3;
		   new_txts[3] = new_txt4;

		   // All five special slots are assigned, which matches the limit of five in the specials
		   // loop.
		   special_imgs = new SolsabexRoundImageView [5];
		   special_imgs[0] = special_img1;
		   special_imgs[1] = special_img2;
		   special_imgs[2] = special_img3;
		   special_imgs[3] = special_img4;
		   special_imgs[4] = special_img5;
	   }
   }
	/**
	 * Holds the ad row. tuijianPager and tuidjianRgp are the views that PagegerAdapger adds pages
	 * to and fills with indicator buttons.
	 */
	public static class PackagesActivityAdapterHolder extends RecyclerView.ViewHolder {
		@ViewId(R.id.contain_rl)
		private RelativeLayout contain_rl;
		private RelativeLayout.LayoutParams contain_lp;

		@ViewId(R.id.tuijian_pager)
		public ViewPager tuijianPager;
		@ViewId(R.id.tuidjian_rgp)
		public RadioGroup tuidjianRgp;
		public PackagesActivityAdapterHolder(View itemView) {
			super(itemView);
			// contain_rl must be found by the parser before its layout params are read. If the
			// parse misses it, this line throws.
			UIAnnotationParser.parserClassByView(this, itemView);
			contain_lp = (RelativeLayout.LayoutParams) contain_rl.getLayoutParams();
		}
	}

    private boolean isFrist = true;
    /**
     * Written by the pager's page-change listener. One field is shared by every ad pager this
     * adapter creates.
     */
    private int mCurrentItem = 0;
	private int mItem;

	/**
	 * Acts only when position is in range and the item there is a RecommendPackages. Otherwise
	 * nothing changes and no refresh is requested.
	 */
	public void changePositionStatus(int position, int joinStatus) {
		if(mData.size()-1 >= position){
			if(mData.get(position) instanceof RecommendPackages){
				RecommendPackages rp = (RecommendPackages) mData.get(position);
				rp.setIs_enabled(joinStatus);
				notifyDataSetChanged();
			}
		}
		
	}


	/**
	 * Returns an empty string when position is out of range or the item is not a
	 * RecommendPackages.
	 */
	public String getPositionStatusName(int position) {
		String name = "";
		if(mData.size()-1 >= position){
			if(mData.get(position) instanceof RecommendPackages){
				RecommendPackages rp = (RecommendPackages) mData.get(position);
				name = rp.getName();
			}
		}
		return name;
	}

	/**
	 * Shows a dialog with the app's tip title. The positive button dismisses it explicitly, and
	 * the negative button has no listener.
	 */
	private void showMessage(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(R.string.app_tip_title);
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	/**
	 * Filled by the constructor or setData from data index 0. The ad click handlers read ads from
	 * this field by page index.
	 */
	private List<AdvertisementList> titleData;
	/**
	 * Returns the recommend package id at the given position, or -1 if the item is not a package.
	 */
	public int getRecommendPackageId(int position) {
		int recommend_package_id = -1;
		// No range check is made here, so position must be a valid index into mData.
		if(mData.get(position) instanceof RecommendPackages) {
			RecommendPackages rp = (RecommendPackages) mData.get(position);
			recommend_package_id = rp.getRecommend_package_id();
		}
		return recommend_package_id;
	}
	public static interface CallbackToDetailTypeImp {
		void recommendPackageDetailCallback(int recommendPackageId, int position, int status);
	}
}
