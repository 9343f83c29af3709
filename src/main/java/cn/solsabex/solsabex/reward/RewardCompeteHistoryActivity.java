/*
 * Shows the first child's exchanged rewards in a list with pull-to-refresh, and loads more when
 * the last row comes into view. Both triggers go through requestData, which works on the
 * listener's page counter: a refresh calls clear(), a load-more calls next(), and a failed call
 * calls previous(). mRequest keeps one request in flight at a time, and the listener's enabled
 * flag stops load-more once a page comes back short.
 */
package cn.solsabex.solsabex.reward;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.UserRewardExchanged;
import cn.solsabex.solsabex.reward.adapter.RecommendRewardHistoryListAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child's reward exchange history, paged PAGE_SIZE at a time.
 */
@Layout(R.layout.activity_reward_compete_history)
public class RewardCompeteHistoryActivity extends ToolbarActivity {
    /**
     * Also the full-page test: a page with exactly this many rows means more may follow.
     */
    private static final int PAGE_SIZE = 20;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.no_play_txt)
    private TextView mEmptyTv;

    private RewardController mController = new RewardController();
    private RecommendRewardHistoryListAdapter mAdapter;
    private List<UserRewardExchanged> mData = new ArrayList<>();
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a request is in flight; both callbacks clear it so that the next trigger can run.
     */
    private boolean mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new RecommendRewardHistoryListAdapter(mData));
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2,
                R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        // Shows the spinner for the first load, which would otherwise only appear on a pull
        // gesture.
        mRefresh.setRefreshing(true);
        requestData(true);
    }

    /**
     * synchronized covers only the check and the launch of the call; the flag is cleared later,
     * from the callbacks.
     */
    private synchronized void requestData(final boolean refresh) {
        // Skips a load-more after the last page and any call while one is in flight. A refresh
        // still runs after the last page, since it starts over.
        if ((!mLastItemVisibleListener.isEnabled() && !refresh) || mRequest) {
            return;
        }
        mRequest = true;
        if (refresh) {
            // getPageNumber() below reads the counter as it stands after this clear() or the
            // next() call.
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }
        mController.getMyRewardsExchanged(User.getUser().getFirstBaby().getChild_id(), mLastItemVisibleListener.getPageNumber(), PAGE_SIZE,
                new DataCallback<PagedList<UserRewardExchanged>>(this) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        mRequest = false;
                        // Paired with the next() call above, so the following trigger asks for the
                        // same page number again.
                        mLastItemVisibleListener.previous();
                        mRefresh.setRefreshing(false);
                    }

                    @Override
                    public void success(PagedList<UserRewardExchanged> data) {
                        if (refresh) {
                            // The list is replaced only once new data arrives, so old rows stay
                            // visible during a reload and after a failed one.
                            mData.clear();
                        }
                        if (data.getObjects() == null) {
                            mLastItemVisibleListener.setEnabled(false);
                        } else {
                            // A full page of 20 keeps load-more on. A page of 7 rows, or 0, turns
                            // it off, treating the short page as the last.
                            mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                            mData.addAll(data.getObjects());
                        }
                        mAdapter.notifyDataSetChanged();
                        // Uses the list size after merging, so the empty text appears only when no
                        // rows exist at all.
                        mEmptyTv.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                        mRefresh.setRefreshing(false);
                        // Cleared last, after the list and the spinner are updated, so a new
                        // trigger cannot start before this page is shown.
                        mRequest = false;
                    }
                });
    }
}
