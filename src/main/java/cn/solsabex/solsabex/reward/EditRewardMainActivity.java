/*
 * Lists the current child's rewards in a pull-to-refresh RecyclerView, loading ten per page, and
 * deletes a reward after the user confirms in a dialog. requestData loads the first page on resume
 * and on pull, and loads later pages when the last row scrolls into view. The mRequest flag lets
 * only one load run at a time, and the listener's enabled state stops paging after a short page.
 * mData is the same list the adapter shows, and mIds mirrors it by index so the add screen gets
 * the reward ids already listed.
 */
package cn.solsabex.solsabex.reward;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.EditRewardMainAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Layout(R.layout.activity_edit_reward_main)
public class EditRewardMainActivity extends ToolbarActivity {

    /**
     * Request code used when the menu opens the add screen for a result.
     */
    private static final int REQUEST_CODE = 10;

    /**
     * Sent to the server as the page size, and also used to decide whether more pages exist: a
     * page with exactly this many items keeps paging on.
     */
    private static final int PAGE_SIZE = 10;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    private RewardController mController = new RewardController();

    private EditRewardMainAdapter mAdapter;

    /**
     * The adapter holds this same list instance, so changing it changes what the adapter shows
     * once it is notified.
     */
    private List<UserReward> mData = new ArrayList<>();

    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    /**
     * True while a getMyRewards call is pending; requestData returns early while it is set, and
     * each callback path clears it.
     */
    private boolean mRequest;

    /**
     * Reward ids in the same order as mData; rebuilt after every successful load, trimmed by index
     * on delete and passed to the add screen.
     */
    private ArrayList<Integer> mIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new EditRewardMainAdapter(mData) {
            @Override
            public void onBindViewHolder(EditRewardMainHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditRewardMainActivity.this);
                        builder.setTitle(R.string.app_tip_title);
                        builder.setMessage("是否删除该礼物?");
                        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteReward(position);
                            }
                        });

                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Consume long presses so they don't fall through to the click handler
                        return true;
                    }
                });
            }
        });


        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));

        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };

        // When the last item becomes visible the listener calls requestData(false), which is
        // ignored while paging is disabled or a load is running.
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, including coming back from the
        // add screen, so the list is fetched again from the first page with the spinner showing.
        mRefresh.setRefreshing(true);
        requestData(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_reward_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        switch (id) {
            case R.id.action_add_reward:
                // Passes the ids currently listed so the add screen knows which rewards already
                // exist.
                EditRewardDetailActivity.launch(this, REQUEST_CODE, mIds);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Deletes on the server first and changes the list only in the success callback, so a failed
     * delete leaves every row in place.
     */
    private void deleteReward(final int position) {
        showLoading();
        mController.deleteReward(User.getUser().getFirstBaby().getChild_id(), mData.get(position).getReward_id(), new DataCallback<EmptyResult>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                hideLoading();
                super.failure(error);
            }

            @Override
            public void success(EmptyResult data) {
                hideLoading();
                // getData returns mData itself, and mIds.remove(int) removes by index rather than
                // by value, so both lists lose the same entry and stay aligned.
                mAdapter.getData().remove(position);
                mIds.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Loads one page. It skips the load when a request is already pending, or when it is a scroll
     * load and paging is disabled; a refresh ignores the disabled state.
     */
    private synchronized void requestData(final boolean refresh) {
        if ((!mLastItemVisibleListener.isEnabled() && !refresh) || mRequest) {
            return;
        }
        mRequest = true;
        // A refresh calls clear on the listener's page counter and a scroll load calls next;
        // getPageNumber below then reads the page to request.
        if (refresh) {
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }
        mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(),
                mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<UserReward>>(this) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        mRequest = false;
                        // Steps the page counter back after a failure, so the next attempt asks
                        // for the same page again.
                        mLastItemVisibleListener.previous();
                        if (refresh) mRefresh.setRefreshing(false);
                    }

                    @Override
                    public void success(PagedList<UserReward> data) {
                        // A null list turns paging off and leaves the rows already shown
                        // untouched.
                        if (data.getObjects() == null) {
                            mLastItemVisibleListener.setEnabled(false);
                            mRequest = false;
                            if (refresh) mRefresh.setRefreshing(false);
                            return;
                        }
                        if (refresh) {
                            mData.clear();
                        }

                        // Example: with PAGE_SIZE 10, a reply of 10 items keeps paging on, while a
                        // reply of 7 turns it off because no further page is expected.
                        mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                        mData.addAll(data.getObjects());
                        // Rebuilt from all of mData, not just the new page, so index i in mIds
                        // always matches row i.
                        mIds.clear();
                        for (UserReward item : mData) {
                            mIds.add(item.getReward_id());
                        }
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        mRefresh.setRefreshing(false);
                        mRequest = false;
                    }
                });
    }
}
