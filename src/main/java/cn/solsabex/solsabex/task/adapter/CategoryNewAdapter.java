/*
 * Binds a mixed list of group headers (TaskRoot) and task rows (TaskStatus) into a ListView, with
 * two view types so a recycled view always matches its row kind. Each task row turns its digit
 * status string into seven small flower icons plus one large flower that mirrors the seventh
 * digit. A tap on the large flower marks it done and a long press undoes it. Both update the icons
 * at once, spin the flower, and call doTask when the animation starts; doTask sends the change
 * through TaskController, puts the icons back on failure, or writes the new digit into the row's
 * TaskStatus on success.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.DoTask;
import cn.solsabex.solsabex.protocol.response.TaskRoot;
import cn.solsabex.solsabex.protocol.response.TaskStatus;
import cn.solsabex.solsabex.task.DateUtil;
import cn.solsabex.solsabex.task.TaskNewNewTableFragment;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.common.util.StringUtil;

import java.util.List;

public class CategoryNewAdapter extends BaseAdapter {
	private TaskNewNewTableFragment mTaskNewTableFragment;
	private LayoutInflater mInflater;
	private List<Object> mData;
	private TaskController mController;
	private Handler mHandler;
	private Context _context;
	private TaskDBcontroller mDbcontroller;
	/**
	 * Date sent with every task change. It is set once in the constructor, so every doTask call
	 * from this adapter uses the same day, whenever the tap happens.
	 */
	private long currentTime = 0;
	private DayAndWeek dayAndWeektask;
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	/**
	 * Last view bound to the header at position 0, handed to the fragment each time that header is
	 * bound.
	 */
	private View firstView;
	private int firstPosition = 0;
    /**
     * Reused buffer that getLocationInWindow fills with the window x and y of the first header on
     * each bind.
     */
    int[] location = new int[2];
	/**
	 * The view type values must stay within 0 and getViewTypeCount() - 1, because ListView keeps a
	 * separate recycle pool for each type.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	public CategoryNewAdapter(Context context, List<Object> pData, TaskController controller, long currentTime,
			DayAndWeek dayAndWeektask, TaskDBcontroller dbcontroller, Handler handler,
			TaskNewNewTableFragment taskNewTableFragment) {
		this.mData = pData;
		this.mController = controller;
		this._context = context;
		this.mInflater = LayoutInflater.from(context);
		this.currentTime = currentTime;
		this.dayAndWeektask = dayAndWeektask;
		this.mDbcontroller = dbcontroller;
		this.mHandler = handler;
		this.mTaskNewTableFragment = taskNewTableFragment;
	}

	/**
	 * Does not notify the list view, so callers must call notifyDataSetChanged afterwards for the
	 * new rows to show.
	 */
	public void setData(List<Object> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the other accessors are never asked for a position.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = mData.get(position);
		return obj instanceof TaskRoot ? TYPE_CATEGORY_ITEM
				: TYPE_ITEM;
	}
	
	public View getFirstview(){
		return firstView;
	}
	

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, which is two: headers
		// and task rows.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Time of the last accepted tap on any large flower. It is shared by all rows, so a tap on one
	 * row within 1000 ms of a tap on another row is ignored.
	 */
	private long prvTime = 0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object obj = mData.get(position);
		if (obj instanceof TaskRoot ) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_main_new_task_root, null);
			}
			 // Only the header at position 0 is reported to the fragment. Because convertView may
			 // be recycled, firstView is whichever view is showing that header right now.
			 if(position==0){
				firstView=convertView;
				firstView.getLocationInWindow(location);
				mTaskNewTableFragment.setFirstView(firstView);
			}
			TaskRoot itemValue = (TaskRoot)getItem(position);
			ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			SolsabexApplication.getImageLoader(iv_img.getContext()).displayImage(itemValue.getGroup_icon(), iv_img,thumbOptions);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
			textView.setText(itemValue.getGroup_name());
		} else {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.view_item_ll = (RelativeLayout) convertView.findViewById(R.id.view_item_ll);
				viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.flowers[0] = (ImageView) convertView.findViewById(R.id.iv_flower_1);
				viewHolder.flowers[1] = (ImageView) convertView.findViewById(R.id.iv_flower_2);
				viewHolder.flowers[2] = (ImageView) convertView.findViewById(R.id.iv_flower_3);
				viewHolder.flowers[3] = (ImageView) convertView.findViewById(R.id.iv_flower_4);
				viewHolder.flowers[4] = (ImageView) convertView.findViewById(R.id.iv_flower_5);
				viewHolder.flowers[5] = (ImageView) convertView.findViewById(R.id.iv_flower_6);
				viewHolder.flowers[6] = (ImageView) convertView.findViewById(R.id.iv_flower_7);
				viewHolder.flowers8 = (ImageView) convertView.findViewById(R.id.iv_flower_8);
				viewHolder.task_content_line_v = convertView.findViewById(R.id.line_v);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every item that is not a TaskRoot is treated as a TaskStatus.
			final TaskStatus data = (TaskStatus) mData.get(position);
			
			viewHolder.mTitle.setText(data.getName());
			String statusStr = data.getTask_status();
			// Each character is one day's digit. For "1000001", status becomes [1,0,0,0,0,0,1],
			// and flowers 0 and 6 get the coloured icon while the rest get the gray one.
			final int[] status = new int[7];
			for (int j = 0; j < statusStr.length(); j++) {
				status[j] = Integer.parseInt(statusStr.charAt(j) + "");
				
				viewHolder.flowers[j].setTag(R.id.tag_status, status[j]);
				viewHolder.flowers[j].setTag(R.id.tag_index, j);
				viewHolder.flowers[j].setEnabled(true);
				if (status[j] == 0) {
					viewHolder.flowers[j].setImageResource(R.mipmap.form_flower_small_gray);
				} else {
					viewHolder.flowers[j].setImageResource(R.mipmap.form_flower_small);
				}
			}
			// The large flower shows the seventh digit, the same day as flowers[6].
			if (status[6] == 0) {
				viewHolder.flowers8.setImageResource(R.mipmap.ic_normal_flower_gray);
			} else {
				viewHolder.flowers8.setImageResource(R.mipmap.ic_flower);
			}

			// The divider shows only when the next item is another task row, so it is hidden under
			// the last row of each group and of the whole list.
			viewHolder.task_content_line_v.setVisibility(View.INVISIBLE);
			if ((position + 1) < mData.size()) {
				Object o = mData.get(position + 1);
				if (o instanceof TaskRoot) {
					viewHolder.task_content_line_v.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.task_content_line_v.setVisibility(View.VISIBLE);
				}
			}
			
			// Captured so the listeners can switch the small seventh flower together with the
			// large one.
			final ImageView flower6 = viewHolder.flowers[6];
			// The tags are set again on every bind so that a recycled view carries this row's
			// status and index when it is clicked.
			viewHolder.flowers8.setTag(R.id.tag_status, status[6]);
			viewHolder.flowers8.setTag(R.id.tag_index, 6);
			viewHolder.flowers8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					long current = System.currentTimeMillis();
					if((current-prvTime)>=1000){
						prvTime = current;
						final int status = (int) v.getTag(R.id.tag_status);
						final int index = (int) v.getTag(R.id.tag_index);
						// Stays disabled until the request finishes or the animation finds there
						// is nothing to send.
						v.setEnabled(false);
						((ImageView) v).setImageResource(R.mipmap.ic_flower);
						flower6.setImageResource(R.mipmap.form_flower_small);
	
						Animation anim = getWeekAnim(false);
						anim.setAnimationListener(new Animation.AnimationListener() {
	
							@Override
							public void onAnimationStart(Animation animation) {
								// Only an unfinished day (status 0) sends a request with status 1.
								// If the day is already done, the icons stay coloured and the view
								// is enabled again.
								if (status == 0){
									SolsabexApplication.getApp().playSound(1,0);
									doTask(User.getUser().getFirstBaby().getChild_id(), DateUtil.FORMAT.format(currentTime),
											data.getTask_id(), 1, data, index, (ImageView) v, flower6,data.getPackage_id());
								}else
									v.setEnabled(true);
	
							}
	
							@Override
							public void onAnimationRepeat(Animation animation) {
	
							}
	
							@Override
							public void onAnimationEnd(Animation animation) {
	
							}
						});
						v.startAnimation(anim);
					}

				}
			});
			
			// Long press undoes the day. It turns the icons gray right away and sends -1 only when
			// the stored status is 1.
			viewHolder.flowers8.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(final View v) {

					final int status = (int) v.getTag(R.id.tag_status);
					final int index = (int) v.getTag(R.id.tag_index);
					v.setEnabled(false);
					((ImageView) v).setImageResource(R.mipmap.ic_normal_flower_gray);
					flower6.setImageResource(R.mipmap.form_flower_small_gray);
					
					Animation anim = getWeekAnim(true);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						
							SolsabexApplication.getApp().playSound(2,0);
							if (status == 1){
								doTask(User.getUser().getFirstBaby().getChild_id(), DateUtil.FORMAT.format(currentTime),
										data.getTask_id(), -1, data, index, (ImageView) v, flower6,data.getPackage_id());
							}else{
								v.setEnabled(true);
							}
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});
					v.startAnimation(anim);
					// Returning true consumes the long press, so the click listener does not also
					// run.
					return true;
				}
			});

		}
		
		return convertView;
	}

	public Animation getWeekAnim(boolean reverse) {
		// reverse false spins clockwise from 0 to 359 degrees and reverse true spins back from 359
		// to 0. It pivots on the view's centre, runs once for 800 ms, and has linear speed.
		RotateAnimation animation = new RotateAnimation(reverse ? 359f : 0f,!reverse ? 359f : 0f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		// 设置重复次数，INFINITE表示一直进行
		animation.setRepeatCount(0);
		animation.setDuration(800);
		return animation;
	}

	/**
	 * Sends status 1 (add) or -1 (remove) for one task on one date. v and flower6 are the large
	 * and small seventh-day icons to restore or keep, and index is the digit of taskStatus to
	 * rewrite.
	 */
	private void doTask(int childId, String task_date, final int task_id, final int status, final TaskStatus taskStatus,
			final int index, final ImageView v, final ImageView flower6,final int package_id) {

		mController.doTask(childId, task_date, task_id, status, new DataCallback<DoTask>(_context) {
			@Override
			public void failure(ProtocolCallback.ProtocolError error) {
				// Puts back the icons that were there before the optimistic change. A failed add
				// returns to gray, and a failed remove returns to coloured.
				v.setEnabled(true);
				if (status == 1) {
					v.setImageResource(R.mipmap.ic_normal_flower_gray);
					flower6.setImageResource(R.mipmap.form_flower_small_gray);
				} else {
					flower6.setImageResource(R.mipmap.form_flower_small);
					v.setImageResource(R.mipmap.ic_flower);
				}
				// For error code 130013, the cached status of this task is deleted on the app
				// thread pool and the fragment reloads its local data. After that, DataCallback's
				// own failure handling runs.
				if (error.code == 130013) {
					SolsabexApplication.getApp().threadPool.execute(new Runnable() {
						public void run() {
							mDbcontroller.delTaskStatus(task_id);
							mTaskNewTableFragment.getNativeData();
						}
					});

				}
				super.failure(error);
			}

			@Override
			public void success(final DoTask data) {
				v.setEnabled(true);
				// Maps the request value to a digit: -1 becomes 0 and 1 becomes 1. The tag is
				// updated so the next tap or long press sees the new state.
				final int dayStatus = status == -1 ? 0 : 1;
				v.setTag(R.id.tag_status, dayStatus);
				v.setEnabled(true);
				SolsabexApplication.getApp().threadPool.execute(new Runnable() {
					public void run() {
						mDbcontroller.saveDoTaskBack(data);
					}
				});

				// Updates the row the tapped view was bound to, so a list replaced or reordered
				// while the request was running leaves other rows alone.
				String taskSt = taskStatus.getTask_status();
				// The string returned for this index and new digit becomes the row's task status,
				// so the next bind draws the updated flowers.
				String changeStatus = StringUtil.charValueOf(index, taskSt, dayStatus + "");
				taskStatus.setTask_status(changeStatus);
				// 加花的动画效果，只有加减花有后台操作成功后，调用），取消的他不调用
				if (status == 1) {
					 mTaskNewTableFragment.showAddFlower(package_id);
				} 
			}

		});

	}
	
	  // 最是否都可以点击
	  @Override
	  public boolean areAllItemsEnabled() {
	    return false;
	  }

	  // 选项是否可以点击
	  @Override
	  public boolean isEnabled(int position) {
	    // 分组项不可点击，普通项可以点击
	    return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	  }


	/**
	 * Caches one task row's views: seven small flowers for the status digits, the large flower,
	 * the title, and the divider line.
	 */
	public class ViewHolder {
		public ImageView[] flowers = new ImageView[7];
		public TextView mTitle;
		public RelativeLayout view_item_ll;
		private View task_content_line_v;
		public ImageView flowers8;
	}

}
