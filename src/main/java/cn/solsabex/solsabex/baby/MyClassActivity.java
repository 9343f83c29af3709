/*
 * Lists the classes of the user's first baby in a paged RecyclerView with pull-to-refresh.
 * requestData fetches pages of PAGE_SIZE through BabyController. mLastItemVisibleListener holds
 * the page number and whether more pages may exist, and mRequest keeps a second request from
 * starting while one is pending. A refresh replaces mData, while scrolling to the last item
 * appends the next page. Tapping a row opens that class's tasks, and returning from any activity
 * started here reloads from the first page.
 */
package cn.solsabex.solsabex.baby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.CaptureActivity;
import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.adapter.ClassListAdapter;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.Class;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.my_class_activity)
public class MyClassActivity extends BaseActivity
{

	@ViewId(R.id.title_txt)
	private TextView title;
	@ViewId(R.id.no_plan_txt)
	TextView no_plan_txt;
	@ViewId(R.id.add_scan_img)
	private ImageView mAddImg;
	@ViewId(R.id.rv_content)
	private RecyclerView mRecyclerView;
	@ViewId(R.id.refresh)
	private PullRefreshLayout mRefresh;

	private ClassListAdapter mAdapter;
	/**
	 * True while a page request is pending; every failure and success path sets it back to false.
	 */
	private boolean mRequest;
	/**
	 * Shared with the adapter; it is changed in place and the adapter is then told to redraw.
	 */
	private List<Class> mData = new ArrayList<Class>();
	private static final int PAGE_SIZE = 30;
	private BabyController controller = new BabyController();

	private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		PAGE_ID = "07-01";
		// initView must run first because it creates mLastItemVisibleListener, which requestData
		// reads at once.
		initView();
		requestData(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取班级数据
	private synchronized void requestData(final boolean refresh) {
		// Proceeds for a refresh or when paging is still enabled, and never while a request is
		// pending.
		if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
			mRequest = true;
			if (refresh) {
				mLastItemVisibleListener.clear();
			} else {
				// A scroll load steps the page number forward, and failure steps it back with
				// previous so the same page can be asked for again.
				mLastItemVisibleListener.next();
			}

			// Depends on the user having a first baby; its child id selects the classes.
			controller.getMyClasses(User.getUser().getFirstBaby().getChild_id(), mLastItemVisibleListener.getPageNumber(),
					PAGE_SIZE, new DataCallback<PagedList<Class>>(this) {
						@Override
						public void failure(ProtocolCallback.ProtocolError error) {
							super.failure(error);
							mRequest = false;
							mLastItemVisibleListener.previous();
							if (refresh) {
								mRefresh.setRefreshing(false);
							}

						}

						@Override
						public void success(PagedList<Class> data) {
							// A null or empty page ends paging. On refresh it also empties the
							// list, so the "no plan" text shows when nothing is left.
							if (data.getObjects() == null || data.getObjects().size() == 0) {
								mLastItemVisibleListener.setEnabled(false);
								mRequest = false;
								if (refresh) {
									mData.clear();
									mRefresh.setRefreshing(false);
								}
								if (mData.size() <= 0) {
									no_plan_txt.setVisibility(View.VISIBLE);
								} else {
									no_plan_txt.setVisibility(View.GONE);
								}
								if (data.getObjects() != null) {
									mData.addAll(data.getObjects());
								}
								mAdapter.setData(mData);
								mAdapter.notifyDataSetChanged();
								return;
							}
							if (refresh) {
								mData.clear();
							}

							// A full page, e.g. 30 of 30, leaves paging on. A short one, e.g. 12,
							// means the last page was reached.
							mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
							mData.addAll(data.getObjects());
							if (mData.size() <= 0) {
								no_plan_txt.setVisibility(View.VISIBLE);
							} else {
								no_plan_txt.setVisibility(View.GONE);
							}
							mAdapter.setData(mData);
							mAdapter.notifyDataSetChanged();
							mRefresh.setRefreshing(false);
							mRequest = false;

						}
					});
		}
	}

	private void initView() {
		mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1,
                R.mipmap.loading_bee2, R.mipmap.loading_bee3,
                R.mipmap.loading_bee4, R.mipmap.loading_bee5,
                R.mipmap.loading_bee6);
		mRecyclerView.setHasFixedSize(false);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		// Subclassed inline so each bound row gets a click listener that opens
		// MyClassTaskActivity.
		mAdapter = new ClassListAdapter(this, mData, controller) {

			@Override
			public void onBindViewHolder(final ClassListAdapter.ClassListHolder holder, final int position) {
				super.onBindViewHolder(holder, position);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

							Intent intent = new Intent(MyClassActivity.this, MyClassTaskActivity.class);
							// The row's position from bind time is used to read mData when the row
							// is tapped.
							intent.putExtra("classid", MyClassActivity.this.mData.get(position).getClass_id());
							intent.putExtra("classname", MyClassActivity.this.mData.get(position).getName());
							// The request code isn't checked later; onActivityResult reloads on
							// any return.
							startActivityForResult(intent, 1000);


					}
				});
			}
		};
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));
		// Reaching the last item asks for the next page. requestData's guards drop the call when
		// paging is off or a request is pending.
		mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible(RecyclerView rv, int dx, int dy) {
				requestData(false);
			}
		};
		RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
		mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(true);
			}
		});

	}

	private void deleteClass(final int i) {
		// Leaves the class at index i on the server, then stores the returned UserInfo and removes
		// row i locally; i must still point to that class when the reply arrives.
		controller.exitClass(User.getUser().getFirstBaby().getChild_id(),
				mData.get(i).getClass_id(), new DataCallback<UserInfo>(this) {
					@Override
					public void success(UserInfo data) {
						User.getUser().updateUserInfo(data);
						mData.remove(i);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void failure(ProtocolCallback.ProtocolError error) {
						super.failure(error);
					}
				});
	}

	@OnClick({ R.id.back_img, R.id.add_scan_img })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.add_scan_img:
			// The scan result itself is not read; only the reload in onActivityResult follows.
			startActivityForResult(new Intent(MyClassActivity.this, CaptureActivity.class), 1000);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code, including when the user cancels.
		requestData(true);
	}

}
