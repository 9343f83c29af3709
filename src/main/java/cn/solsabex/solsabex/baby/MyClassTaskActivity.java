/*
 * Shows a paged, pull-to-refresh list of task packages for one class of the user's first child,
 * with the class taken from the "classid" and "classname" extras. requestData loads pages of
 * PAGE_SIZE through BabyController. The mRequest flag and the page-number listener keep one load
 * in flight and move the page forward or back. The adapter subclass opens an enabled package's
 * material screen, or fetches a recommended package's detail and opens it in Html5Activity for
 * request code 1000. Joining a package notifies TaskChangeManager on the app's thread pool and
 * then opens the main tab through handler. Results from the detail and class-setting screens
 * either reload the list, open the main tab, or finish this screen with RESULT_OK.
 */
package cn.solsabex.solsabex.baby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.adapter.ClassTaskListAdapter;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EnableRecommendPackage;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageClass;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.task.SourceNewMaterialActivity;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.view.TitlePopup;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.my_class_task_activity)
public class MyClassTaskActivity extends BaseActivity {
	private static final String TAG = MyClassTaskActivity.class.getName();
	/**
	 * Request code for MyClassSettingActivity; onActivityResult checks it to decide whether this
	 * screen closes too.
	 */
	public static final int SETTING_CLASS = 2000;
	@ViewId(R.id.rv_content)
	private RecyclerView mRecyclerView;
	@ViewId(R.id.refresh)
	private PullRefreshLayout mRefresh;
	@ViewId(R.id.title_txt)
	private TextView title;
	@ViewId(R.id.add_scan_img)
	private ImageView mAddImg;
	@ViewId(R.id.no_play_txt)
	private TextView mno_play_txt;
	private ClassTaskListAdapter mAdapter;
	private List<RecommendPackageClass> mData = new ArrayList<>();
	private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
	private static final int PAGE_SIZE = 30;
	private boolean mRequest;
	private BabyController controller = new BabyController();
	/**
	 * Stays -1 when the intent has no "classid" extra, and is then passed unchanged to the package
	 * query.
	 */
	private int classId = -1;
	private String className = "";
	private TitlePopup titlePopup;
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PAGE_ID = "07-03";
		classId = getIntent().getIntExtra("classid", -1);
		className = getIntent().getStringExtra("classname");
		// If the "classname" extra is absent, getStringExtra returns null and string concatenation
		// puts "null" at the start of the title.
		title.setText(className + "任务列表");
		// initView must run before requestData, because requestData dereferences
		// mLastItemVisibleListener, which initView creates.
		initView();
		requestData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A refresh always proceeds and restarts paging, while a page load proceeds only while the
	 * listener is enabled. mRequest blocks overlapping loads until a callback clears it, which
	 * synchronized alone cannot do because the callback arrives later.
	 */
	private synchronized void requestData(final boolean refresh) {
		if (!mLastItemVisibleListener.isEnabled() && !refresh) {
			return;
		}
		if (mRequest) {
			return;
		}
		mRequest = true;
		if (refresh) {
			// The page number is moved before the request reads getPageNumber(), so each call asks
			// for the page it just selected.
			mLastItemVisibleListener.clear();
		} else {
			mLastItemVisibleListener.next();
		}
		controller.get_my_class_packages(User.getUser().getFirstBaby()
				.getChild_id(), classId, mLastItemVisibleListener
				.getPageNumber(), PAGE_SIZE,
				new DataCallback<PagedList<RecommendPackageClass>>(this) {

					@Override
					public void failure(ProtocolCallback.ProtocolError error) {
						super.failure(error);
						mRequest = false;
						// Undoes the page step taken before the request, so the next scroll to the
						// bottom asks for the same page again.
						mLastItemVisibleListener.previous();
						if (refresh) {
							mRefresh.setRefreshing(false);
						}
					}

					@Override
					public void success(PagedList<RecommendPackageClass> data) {
						// An empty page turns paging off and keeps the current items even on
						// refresh. The "no play" hint therefore appears only if the list was
						// already empty, and a non-refresh load leaves the spinner untouched.
						if (data.getObjects() == null
								|| data.getObjects().size() == 0) {
							mLastItemVisibleListener.setEnabled(false);
							mRequest = false;
							if (refresh) {
								mRefresh.setRefreshing(false);
								if (mData.size() <= 0) {
									mno_play_txt.setVisibility(View.VISIBLE);
								} else {
									mno_play_txt.setVisibility(View.GONE);
								}
							}
						} else {
							if (refresh) {
								mData.clear();
							}
							// Paging stays on only for a full page: 30 items means more may
							// follow, while 29 marks the last page. A final page of exactly 30
							// leads to one more request, which returns empty and turns paging off.
							mLastItemVisibleListener.setEnabled(data
									.getObjects().size() == PAGE_SIZE);
							mData.addAll(data.getObjects());
							if (mData.size() <= 0) {
								mno_play_txt.setVisibility(View.VISIBLE);
							} else {
								mno_play_txt.setVisibility(View.GONE);
							}
							// The adapter gets the same list it was built with, then is told to
							// redraw everything.
							mAdapter.setData(mData);
							mAdapter.notifyDataSetChanged();
							mRefresh.setRefreshing(false);
							mRequest = false;
						}
					}
				});
	}

	private void initView() {
		mRefresh.setColorSchemeColors(R.mipmap.loading_bee,
				R.mipmap.loading_bee1, R.mipmap.loading_bee2,
				R.mipmap.loading_bee3, R.mipmap.loading_bee4,
				R.mipmap.loading_bee5, R.mipmap.loading_bee6);
		mRecyclerView.setHasFixedSize(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapter = new ClassTaskListAdapter(this,
				mData, controller) {

			@Override
			public void onBindViewHolder(ClassTaskListAdapter.ClassListHolder viewHolder,
					final int position) {
				// Listeners are set again on every bind and capture the position from that bind.
				super.onBindViewHolder(viewHolder, position);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An is_enabled value of 1 opens the package's material directly by
						// package_id. Otherwise the package detail is fetched first and shown as a
						// web page.
						if (mData.get(position).getIs_enabled() == 1) {
							Intent intent = new Intent(MyClassTaskActivity.this, SourceNewMaterialActivity.class);
							intent.putExtra("package_id",
									mData.get(position).getPackage_id());
							MyClassTaskActivity.this.startActivity(intent);
						} else {
							// 资源包的详情
							new PackagesController()
									.get_recommend_package_detail(
											User.getUser().getFirstBaby()
													.getChild_id(),
											mData.get(position)
													.getRecommend_package_id(),
											new DataCallback<RecommendPackageDetail>(
													MyClassTaskActivity.this) {

												@Override
												public void success(
														RecommendPackageDetail data) {
													Intent intent = new Intent(
															MyClassTaskActivity.this,
															Html5Activity.class);

													intent.putExtra("url",
															data.getPackage_detail_url());
													intent.putExtra("recommend_package_id",
															data.getRecommend_package_id());
													intent.putExtra("expert_logo_url",
															data.getExpert_logo_url());
													intent.putExtra("expert_url",
															data.getExpert_url());
													intent.putExtra("expert_id",
															data.getExpert_id());
													intent.putExtra("expert_share_url",
															data.getExpert_share_url());
													intent.putExtra("small_image_url",
															data.getSmall_image_url());
													intent.putExtra("package_detail_url",
															data.getPackage_detail_url());
													intent.putExtra("package_detail_share_url",
															data.getPackage_detail_url());
													intent.putExtra("price_now",
															data.getPrice_now());
													intent.putExtra("is_enabled",
															data.getIs_enabled());
													// The detail page gets isshow true only when the
													// list item has is_expired equal to 0.
													intent.putExtra(
															"isshow",
															mData.get(position)
																	.getIs_expired() == 0 ? true
																	: false);
													intent.putExtra("position",
															position);
													intent.putExtra(
															"package_id",
															data.getPackage_id());
													intent.putExtra(
															"member_count_all",
															0);
													intent.putExtra(
															"is_contract",
															data.getIs_contract()); // 是否需要签合同
													intent.putExtra(
															"contract_text",
															data.getContract_text()); // 合同条约
													// Request code 1000 is the one onActivityResult
													// handles by reloading or opening the main tab.
													MyClassTaskActivity.this.startActivityForResult(
															intent, 1000);
												}
											});
						}
					}
				});
				viewHolder.task_join_status_txt
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Joining is allowed only for a package that is neither enabled
								// nor expired.
								if (mData.get(position).getIs_enabled() == 0
										&& mData.get(position).getIs_expired() == 0) {
									MyClassTaskActivity.this.join(position);
								}
							}
						});
				// Only items with a nonzero recommend_package_id get the long-press delete
				// confirmation.
				if (mData.get(position).getRecommend_package_id() != 0) {
					viewHolder.itemView
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MyClassTaskActivity.this);
									builder.setTitle(R.string.app_tip_title);
									builder.setMessage("确认删除吗？");
									builder.setPositiveButton("确认",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													MyClassTaskActivity.this.deleteClass(position);
												}

											});
									builder.setNegativeButton("取消", null);
									builder.show();
									return true;
								}
							});
				}
			}
		});
		mRecyclerView.addItemDecoration(DividerItemDecoration.create(this,
				this.getResources().getColor(R.color.line)));
		// Reaching the last visible item loads the next page; requestData(false) returns early
		// when paging is off or a load is running.
		mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible(RecyclerView recyclerView, int dx,
					int dy) {
				requestData(false);
			}
		};
		RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager,
				mLastItemVisibleListener);
		// Pull-to-refresh reloads from the first page.
		mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(true);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000:
			if (data != null) {
				int actiontype = data.getIntExtra("actiontype", -1);
				int position = data.getIntExtra("position", -1);
				int status = data.getIntExtra("status", -1);
				// A status of 1 opens the main tab, which starts on its home tab; any other status
				// reloads the list from the first page.
				if (status == 1) {
					Intent intent = new Intent(this, MainTabActivity.class);
					startActivity(intent);
				} else {
					requestData(true);
				}
			}
			break;
		// With result data, only a type_action of 2 closes this screen and passes that data back.
		// With no data at all, it closes with a bare RESULT_OK.
		case SETTING_CLASS:
			if (data != null) {
				int actiontype = data.getIntExtra("type_action", 0);
				if (actiontype == 2) {
					setResult(RESULT_OK, data);
					finish();
				}
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加入推荐任务包
	 */
	private void join(final int position) {
		// Enables the recommended package for the first child. On success, the change notification
		// and sound run on the app's thread pool, and the switch to the main tab is posted through
		// handler. The position captured when the item was tapped indexes mData from the pool
		// thread.
		new PackagesController().solsabex_api_enable_recommend_package(
				User.getUser().getFirstBaby().getChild_id(), mData.get(position)
						.getRecommend_package_id(),
				new DataCallback<EnableRecommendPackage>(this) {

					@Override
					public void success(EnableRecommendPackage response) {
						SolsabexApplication.getApp().threadPool
								.execute(new Runnable() {

									@Override
									public void run() {
										TaskChangeManager
												.getInstanceTaskManage()
												.notifyAddRecommend(
														mData.get(position)
																.getRecommend_package_id(),
														mData.get(position)
																.getPackage_id());
										SolsabexApplication.getApp().playSound(
												4, 0);
										handler.post(new Runnable() {

											@Override
											public void run() {
												// The main tab starts on its home tab.
												Intent intent = new Intent(
														MyClassTaskActivity.this,
														MainTabActivity.class);
												startActivity(intent);
											}
										});
									}
								});
					}
				});

	}

	private void deleteClass(int position) {
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK, the same as the back image in click.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@OnClick({ R.id.back_img,R.id.add_scan_img })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			setResult(RESULT_OK);
			finish();
			break;
		// Opens class settings for this class; its result comes back under SETTING_CLASS.
		case R.id.add_scan_img:
			Intent intent = new Intent(this, MyClassSettingActivity.class);
			intent.putExtra("classid", classId);
			startActivityForResult(intent, SETTING_CLASS);
			break;
		}
	}
}
