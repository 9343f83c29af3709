/*
 * Feeds a ListView from one mixed list. TaskRoot entries are drawn as disabled group headers
 * showing an icon and a name; every other entry is cast to TaskStatus and drawn as a row of seven
 * small day flowers plus one large flower. Tapping the large flower lights it with a spin and
 * reports the task done through the controller when its tagged status is 0. Long-pressing it
 * unlights it and reports -1 when the status is 1. A successful request patches the row's status
 * string in the shared list and refreshes coins in the fragment; a failed one puts the images
 * back.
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
import cn.solsabex.solsabex.task.TaskNewTableFragment;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.common.util.StringUtil;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Order matters here: each task row checks the next element to decide on its divider, and the
	 * request callbacks look their TaskStatus up again by position.
	 */
	private List<Object> mData;
	private LayoutInflater mInflater;
	private TaskController mController;

	private Context _context;

	/**
	 * Holds whichever header view was last bound at position 0; because views are recycled, it may
	 * later be showing another position.
	 */
	private View  firstView;

	/**
	 * Millisecond timestamp, formatted with DateUtil.FORMAT as the task_date of every request this
	 * adapter sends.
	 */
	private long currentTime = 0;

	private DayAndWeek dayAndWeektask;

	private TaskDBcontroller mDbcontroller;

	private Handler  mHandler;

    private TaskNewTableFragment mTaskNewTableFragment;

	/**
	 * Only swaps the list reference; the ListView keeps showing old rows until observers are
	 * notified.
	 */
	public void setData(List<Object> data) {
		this.mData = data;
	}

	public CategoryAdapter(Context context, List<Object> pData, TaskController controller, long currentTime,DayAndWeek dayAndWeektask,
						   TaskDBcontroller dbcontroller,Handler mHandler,TaskNewTableFragment taskNewTableFragment) {
		mData = pData;
		mController = controller;
		_context = context;
		mInflater = LayoutInflater.from(context);
		this.currentTime = currentTime;
		this.dayAndWeektask = dayAndWeektask;
		this.mDbcontroller = dbcontroller;
		this.mHandler = mHandler;
		mTaskNewTableFragment = taskNewTableFragment;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = mData.get(position);
		return obj instanceof TaskRoot ? TYPE_CATEGORY_ITEM : TYPE_ITEM;
	}
	public View getFirstview(){
		return firstView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants so that the ListView only hands getView a recycled
		// view of the right layout.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled, so ListView clicks and selection never land on them.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Shared by every row, so a tap within 1000 ms of the last accepted tap on any row is ignored;
	 * long presses neither check nor update it.
	 */
	private long prvTime = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object obj = mData.get(position);
		if (obj instanceof TaskRoot) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_main_new_task_root, null);
			}
			if(position==0){
				firstView = convertView;
			}
			TaskRoot itemValue = (TaskRoot) getItem(position);
			ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			SolsabexApplication.getImageLoader(iv_img.getContext()).displayImage(itemValue.getGroup_icon(), iv_img, thumbOptions);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
			textView.setText(itemValue.getGroup_name());
		} else {
			ViewHolder viewHolder;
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

			// 获取当前的 task状态
			final TaskStatus data = (TaskStatus) mData.get(position);
			viewHolder.mTitle.setText(data.getName());
			String statusStr = data.getTask_status();
			// Each character is parsed as one digit, e.g. "1000001" gives status[0]=1 and
			// status[6]=1 with the rest 0. Slots past the string's length stay 0. The same index j
			// addresses flowers[j], so the string may hold at most seven digits, and a non-digit
			// throws NumberFormatException.
			final int[] status = new int[7];
			for (int j = 0; j < statusStr.length(); j++) {
				status[j] = Integer.parseInt(String.valueOf(statusStr.charAt(j)));
				viewHolder.flowers[j].setTag(R.id.tag_status, status[j]);
				viewHolder.flowers[j].setTag(R.id.tag_index, j);
				viewHolder.flowers[j].setEnabled(true);
				if (status[j] == 0) {
					viewHolder.flowers[j].setImageResource(R.mipmap.form_flower_small_gray);
				} else {
					viewHolder.flowers[j].setImageResource(R.mipmap.form_flower_small);
				}
			}
			// The large flower mirrors the seventh day, index 6.
			if (status[6] == 0) {
				viewHolder.flowers8.setImageResource(R.mipmap.ic_normal_flower_gray);
			} else {
				viewHolder.flowers8.setImageResource(R.mipmap.ic_flower);
			}

			// Reset first because the view may be recycled. The divider shows only when another
			// task row follows; it stays hidden before a header and on the last row.
			viewHolder.task_content_line_v.setVisibility(View.INVISIBLE);
			if (position + 1 < mData.size()) {
				Object o = mData.get(position + 1);
				if (o instanceof TaskRoot) {
					viewHolder.task_content_line_v.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.task_content_line_v.setVisibility(View.VISIBLE);
				}
			}

			// Kept so that both handlers can switch the small seventh flower together with the
			// large one.
			final ImageView flower6 = viewHolder.flowers[6];
			// The listeners read these tags back instead of capturing values, so a successful
			// request can change tag_status and the next tap sees it without a rebind.
			viewHolder.flowers8.setTag(R.id.tag_status, status[6]);
			viewHolder.flowers8.setTag(R.id.tag_index, 6);
			viewHolder.flowers8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					long current = System.currentTimeMillis();
					if(current - prvTime < 1000) return;
					prvTime = current;
					final int status = (Integer) v.getTag(R.id.tag_status);
					final int index = (Integer) v.getTag(R.id.tag_index);
					// Blocks repeat input until the request returns or the animation starts with
					// nothing to send.
					v.setEnabled(false);
					((ImageView) v).setImageResource(R.mipmap.ic_flower);
					flower6.setImageResource(R.mipmap.form_flower_small);
					Animation anim = getWeekAnim(false);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// A request goes out only for a day not yet done. When it is already
							// 1, the lit image set above already matches, so the view is just
							// re-enabled.
							if (status == 0) {
								//播放点亮的音乐
								SolsabexApplication.getApp().playSound(1,0);
								doTask(User.getUser().getFirstBaby().getChild_id(),
										DateUtil.FORMAT.format(currentTime),
										data.getTask_id(), 1, position, index, (ImageView) v, flower6,data.getPackage_id());
							} else {
								v.setEnabled(true);
							}
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					v.startAnimation(anim);
				}
			});

			viewHolder.flowers8.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					// Unlike a tap, the long press always plays its sound, and it sends -1 only
					// when the tagged status is 1.
					final int status = (Integer) v.getTag(R.id.tag_status);
					final int index = (Integer) v.getTag(R.id.tag_index);
					v.setEnabled(false);
					((ImageView) v).setImageResource(R.mipmap.ic_normal_flower_gray);
					flower6.setImageResource(R.mipmap.form_flower_small_gray);
					Animation anim = getWeekAnim(true);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							//播放灭掉的音乐
							SolsabexApplication.getApp().playSound(2,0);

							if (status == 1) {
								doTask(User.getUser().getFirstBaby().getChild_id(),
										DateUtil.FORMAT.format(currentTime), data.getTask_id(),
										-1, position, index, (ImageView) v, flower6,data.getPackage_id());
							} else {
								v.setEnabled(true);
							}
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					v.startAnimation(anim);
					// Consuming the long press keeps the click listener from firing as well.
					return true;
				}
			});
		}

		return convertView;
	}

	/**
	 * Lighting spins clockwise from 0 to 359 degrees and unlighting spins back from 359 to 0. Both
	 * turn about the view's centre in one 800 ms pass at constant speed.
	 */
	public Animation getWeekAnim(boolean reverse) {
		RotateAnimation animation =
				new RotateAnimation(reverse ? 359f : 0f, reverse ? 0f : 359f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setDuration(800);
		return animation;
	}

	/**
	 * Caches view lookups per recycled row: flowers holds the seven day flowers, flowers8 the
	 * large one.
	 */
	public class ViewHolder {
		public TextView mTitle;
		public ImageView[] flowers = new ImageView[7];
		public ImageView flowers8;
		public RelativeLayout view_item_ll;
		private View task_content_line_v;
	}

	/**
	 * status is 1 to mark the task done or -1 to undo it; v and flower6 are the large and small
	 * seventh flowers whose images get restored on failure.
	 */
	private void doTask(int childId, String task_date, final int task_id, final int status,
						final int position, final int index, final ImageView v, final ImageView flower6,final int package_id) {

		mController.doTask(childId, task_date, task_id, status, new DataCallback<DoTask>(_context) {

			@Override
			public void failure(ProtocolCallback.ProtocolError error) {
				// Restores the look from before the gesture: grey after a failed lighting, lit
				// after a failed unlighting.
				v.setEnabled(true);
				if (status == 1) {
					v.setImageResource(R.mipmap.ic_normal_flower_gray);
					flower6.setImageResource(R.mipmap.form_flower_small_gray);
				} else {
					flower6.setImageResource(R.mipmap.form_flower_small);
					v.setImageResource(R.mipmap.ic_flower);
				}

				// For this error code, the local status of the task is deleted and the fragment
				// reloads its local data. Both run on the app's thread pool, off the calling
				// thread; after that the error goes on to DataCallback's own handling.
				if (error.code == 130013) {
					SolsabexApplication.getApp().threadPool.execute(new Runnable() {
						@Override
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
				// Maps -1 to 0 and 1 to 1 and stores it in the tag, so the next tap or long press
				// decides from the new state.
				final int dayStatus = status == -1 ? 0 : 1;
				v.setTag(R.id.tag_status, dayStatus);
				v.setEnabled(true);

				//增量数据更新
				SolsabexApplication.getApp().threadPool.execute(new Runnable() {
					@Override
					public void run() {
						// Saves the server's reply locally on the thread pool rather than on the
						// calling thread.
						mDbcontroller.saveDoTaskBack(data);
					}
				});

				// The entry is fetched again by position, so the list must not have been reordered
				// since the row was bound. The new digit is written at index into the old status
				// string and stored back, and a later rebind then draws the same state.
				TaskStatus taskStatus = (TaskStatus) mData.get(position);
				String taskSt = taskStatus.getTask_status();
				String changeStatus = StringUtil.charValueOf(index, taskSt, "" + dayStatus);
				taskStatus.setTask_status(changeStatus);


				// Coins are refreshed on every success; the add-flower display runs only when
				// lighting.
				mTaskNewTableFragment.updateVCoin(data.getV_coin());

				if(status ==1) {
					mTaskNewTableFragment.showAddFlower(package_id);
				}
			}
		});
	}

	/**
	 * Icons load with in-memory caching. The field is built at construction, so it is ready before
	 * the first getView.
	 */
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
}
