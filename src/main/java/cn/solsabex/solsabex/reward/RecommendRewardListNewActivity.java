/*
 * Runs the same paged reward list as a standalone activity, with an image as its empty state.
 * requestData fetches pages of PAGE_SIZE items through RewardController into mData, which the
 * adapter shares by reference, while the last-item listener tracks the page number and stops
 * paging after a short or empty page. Rows open EditRewardActivity on tap, and rows with a nonzero
 * reward id can be deleted on long press. Editor results reload the list or patch one row. Leaving
 * through the back image or the back key always returns RESULT_OK to the caller.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.RecommendRewardListAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.fragment_recommend_reward_list)
public class RecommendRewardListNewActivity extends BaseActivity {

    private static final String TAG = RecommendRewardListNewActivity.class.getName();

    /**
     * Items asked for per page; a page of exactly this size is taken to mean more may follow.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Request codes matched in onActivityResult: REQUEST_CODE from the options menu and
     * REQUEST_ADD from the add image both reload; REQUEST_EDIT from a row tap patches that row.
     */
    private static final int REQUEST_CODE = 10;

    private static final int REQUEST_EDIT = 11;
    private static final int REQUEST_ADD = 12;

    @ViewId(R.id.toolbar)
    private View mToolbar;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    /**
     * Empty-state image, shown only when mData is empty after a load or a delete.
     */
    @ViewId(R.id.no_play_img)
    private ImageView no_play_img;
    /**
     * Holds the current page number and whether more pages may load; requestData moves it with
     * clear, next and previous.
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    private RecommendRewardListAdapter mAdapter;
    private RewardController mController = new RewardController();

    /**
     * Backing list shared with the adapter, so each change must be followed by a notify call on
     * mAdapter.
     */
    private List<UserReward> mData = new ArrayList<>();

    /**
     * Guards against overlapping page requests; it is set before the call and cleared in both
     * callbacks.
     */
    private boolean mRequest;

    public static RecommendRewardListNewActivity newInstance() {
        return new RecommendRewardListNewActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PAGE_ID = "05-01";
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);

        mRecyclerView.setHasFixedSize(false);
        // Kept final because the last-item helper below also needs the same manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The anonymous adapter runs the base binding first and then attaches the tap and
        // long-press handlers.
        mRecyclerView.setAdapter(mAdapter = new RecommendRewardListAdapter(mData) {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);

                RecommendRewardListHolder holder = (RecommendRewardListHolder) viewHolder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is true for rows with a nonzero reward id, and the bound
                        // position is sent so the edit result can be applied to the same row.
                        EditRewardActivity.launch(RecommendRewardListNewActivity.this, REQUEST_EDIT, false, mData.get(position).getReward_id() != 0,
                                mData.get(position).getReward_id(), mData.get(position).getName(), mData.get(position).getIcon(), mData.get(position).getV_coin(), position);

                    }
                });
                //判断是否是系统推荐的礼物
                if (mData.get(position).getReward_id() != 0) {
                    //长按删除
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecommendRewardListNewActivity.this);
                            builder.setTitle(R.string.app_tip_title);
                            builder.setMessage("确认删除吗？");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after confirmation; the cancel button has no
                                    // listener and just closes the dialog.
                                    deleteReward(position);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                            // Consumes the long press so the tap listener does not also fire.
                            return true;
                        }
                    });
                } else {
                    holder.itemView.setOnLongClickListener(null);
                }
            }
        });

        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));

        // Asks for the following page when the last row becomes visible; requestData ignores it
        // while paging is off or a request is running.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int itemCount, int lastVisibleItem) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        mRefresh.setOnRefreshListener(new com.baoyz.widget.PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                requestData(true);
            }
        });
        // Loads the first page once the views are set up.
        requestData(true);
    }

    @OnClick({R.id.add_reward_img, R.id.back_img})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Both exit paths report RESULT_OK, so the caller can refresh without checking
                // what changed here.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.add_reward_img:
                EditRewardActivity.launch(this, REQUEST_ADD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * Loads one page. With refresh true it resets the counter and replaces mData on success;
     * otherwise it advances the counter and appends. Example: with 12 rows loaded, scrolling down
     * fetches the next page; if 12 come back, 24 rows show and paging stays on; if 0 come back,
     * paging turns off and the 12 rows stay.
     */
    private synchronized void requestData(final boolean refresh) {
        // A refresh may start even after paging was disabled, but never while a request is
        // running.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;

            // The counter moves first so getPageNumber below returns the page being fetched.
            if (refresh)
                mLastItemVisibleListener.clear();
            else
                mLastItemVisibleListener.next();

            mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(),
                    mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<UserReward>>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mRequest = false;
                            // Steps the counter back so the same page is retried on the next
                            // scroll.
                            mLastItemVisibleListener.previous();
                            if (refresh)
                                mRefresh.setRefreshing(false);
                        }

                        @Override
                        public void success(PagedList<UserReward> data) {
                            if (data.getObjects() != null && data.getObjects().size() != 0) {
                                if (refresh)
                                    mData.clear();

                                // Only a full page keeps paging on.
                                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                                mData.addAll(data.getObjects());
                                if (mData.size() > 0) {
                                    no_play_img.setVisibility(View.GONE);
                                } else {
                                    no_play_img.setVisibility(View.VISIBLE);
                                }
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                                mRefresh.setRefreshing(false);
                                mRequest = false;
                            } else {
                                // A null or empty page ends paging; on a refresh the old rows are
                                // dropped so the empty-state image appears.
                                mLastItemVisibleListener.setEnabled(false);
                                mRequest = false;
                                if (refresh)
                                    mRefresh.setRefreshing(false);
                                if (refresh)
                                    mData.clear();

                                if (mData.size() > 0) {
                                    no_play_img.setVisibility(View.GONE);
                                } else {
                                    no_play_img.setVisibility(View.VISIBLE);
                                }
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes the reward on the server and removes the row only after success; the loading
     * indicator is hidden on both paths.
     */
    private void deleteReward(final int position) {
        showLoading();
        mController.deleteReward(User.getUser().getFirstBaby().getChild_id(), mData.get(position).getReward_id(), new DataCallback<EmptyResult>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                // Removal is by the position captured at bind time, which must still match the
                // item when the reply arrives.
                mData.remove(position);
                if (mData.size() > 0) {
                    no_play_img.setVisibility(View.GONE);
                } else {
                    no_play_img.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyItemRemoved(position);
                mAdapter.notifyDataSetChanged();
                hideLoading();

            }
        });
    }

    private void enableReward(final int position) {
        final UserReward reward = mData.remove(position);
        showLoading();
        mController.enableRecommendReward(User.getUser().getFirstBaby().getChild_id(), reward.getReward_id(), reward.getV_coin(), new DataCallback<RecommendReward>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(RecommendReward data) {
                reward.setReward_id(data.getReward_id());
                mData.add(0, reward);
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the add-reward action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_recommend_reward_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays true when this method handles the item; any other item is left to the
        // superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_add_reward:
                EditRewardActivity.launch(this, REQUEST_CODE);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly added reward from either entry point triggers a reload of the first page.
        if ((requestCode == REQUEST_CODE || requestCode == REQUEST_ADD) && resultCode == Activity.RESULT_OK) {
            requestData(true);
        } else if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // Position falls back to -1 when the editor did not send it back.
            int position = data.getIntExtra("position", -1);
            String icon = data.getStringExtra("icon");
            String name = data.getStringExtra("name");
            String v_coin = data.getStringExtra("v_coin");
            // v_coin arrives as a string and must be numeric, since Integer.valueOf throws
            // NumberFormatException otherwise.
            mAdapter.update(position, icon, name, Integer.valueOf(v_coin));
        }
    }
}
