/*
 * Lists the rewards the current child has already exchanged, with pull-to-refresh and more pages
 * loaded as the user scrolls. onCreate connects the scroll listener and the refresh listener to
 * requestData, which fetches pages of PAGE_SIZE entries and fills mData, the list the adapter
 * displays. Every onResume reloads the list from the first page, and a RESULT_OK reply for
 * REQUEST_CODE in onActivityResult reloads it as well. fulfillUserReward sends a fulfil request
 * for the entry at mSelectPosition, marks it fulfilled locally and opens the share screen.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.UserRewardExchanged;
import cn.solsabex.solsabex.reward.adapter.RewardMainAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_reward_main)
public class RewardMainActivity extends ToolbarActivity {

    /**
     * Starts this screen with startActivityForResult, using the caller's own request code.
     */
    public static void launch(Activity act, int requestCode) {
        Intent intent = new Intent(act, RewardMainActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    private static final int REQUEST_CODE = 10;
    /**
     * Page length sent to getMyRewardsExchanged. A reply of exactly 30 entries keeps paging on,
     * and a shorter reply stops it.
     */
    private static final int PAGE_SIZE = 30;

    private RewardController mController = new RewardController();

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    private RewardMainAdapter mAdapter;
    /**
     * The same list object is held by the adapter; a refresh clears it and later pages append to
     * it.
     */
    private List<UserRewardExchanged> mData = new ArrayList<>();
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a page request is pending, so triggers that overlap it are dropped; both
     * callbacks reset it.
     */
    private boolean mRequest;
    private int mSelectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new RewardMainAdapter(mData) {
            @Override
            public void onBindViewHolder(RewardMainHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));

        // Reaching the last item asks for the next page; requestData ignores the call while paging
        // is off or a request is pending.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int itemCount, int lastPos) {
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
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
    }

    private void fulfillUserReward() {
        showLoading();
        // The reward id is read from mData when the request is sent, and success reads the same
        // index again.
        mController.fulfillUserReward(User.getUser().getFirstBaby().getChild_id(), mData.get(mSelectPosition).getReward_id(), new DataCallback<EmptyResult>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                UserRewardExchanged userReward = mData.get(mSelectPosition);
                // Marks the entry fulfilled in place and redraws the list, so the new state shows
                // without a reload.
                userReward.setIs_fulfill(1);
                mAdapter.notifyDataSetChanged();
                hideLoading();
                RewardShareActivity.launch(RewardMainActivity.this, userReward.getReward_id(), userReward.getIcon(), userReward.getName());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here and not in onCreate, so every return to the screen replaces
        // the list with the first page again.
        requestData(true);
        mRefresh.setRefreshing(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers onActivityResult before onResume. The refresh started here therefore
        // sets mRequest, and the refresh that onResume starts right after is dropped.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mRefresh.setRefreshing(true);
            requestData(true);
        }
    }

    /**
     * Loads one page. With refresh true the counter goes back to the first page and the reply
     * replaces mData; with refresh false the counter moves forward and the reply is appended.
     */
    private synchronized void requestData(final boolean refresh) {
        if (!(mLastItemVisibleListener.isEnabled() || refresh)) return;
        if (mRequest) return;
        mRequest = true;
        if (refresh) {
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }
        mController.getMyRewardsExchanged(User.getUser().getFirstBaby().getChild_id(), mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<UserRewardExchanged>>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRequest = false;
                // Moves the page counter back so that a later scroll retries the same page.
                mLastItemVisibleListener.previous();
                if (refresh) {
                    mRefresh.setRefreshing(false);
                }
            }

            @Override
            public void success(PagedList<UserRewardExchanged> data) {
                // A null object list turns paging off and leaves mData unchanged, even on a
                // refresh.
                if (data.getObjects() == null) {
                    mLastItemVisibleListener.setEnabled(false);
                    mRequest = false;
                    if (refresh) {
                        mRefresh.setRefreshing(false);
                    }
                } else {
                    if (refresh) {
                        mData.clear();
                    }
                    // A full page of 30 keeps paging on, so a final page of exactly 30 costs one
                    // more request before paging stops.
                    mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                    mData.addAll(data.getObjects());
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    mRefresh.setRefreshing(false);
                    mRequest = false;
                }
            }
        });
    }
}
