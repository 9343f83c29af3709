/*
 * Shows the current child's rewards in a list that pages as it scrolls and reloads on
 * pull-to-refresh, and lets the user redeem a tapped reward. onViewCreated connects the scroll
 * listener and the refresh listener to requestData, which fetches pages of PAGE_SIZE rewards and
 * fills mData, the list the adapter displays. A tap stores mSelectPosition and, when checkVCoin
 * accepts that row with the current balance, opens a confirmation dialog whose positive button
 * calls exchangeUserReward. After a successful exchange the reward's cost is taken off the stored
 * balance, the label and list are redrawn, and the share screen opens.
 */
package cn.solsabex.solsabex.reward;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarFragment;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.RewardDetailAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_reward_detail)
public class RewardDetailFragment extends ToolbarFragment {

    public static RewardDetailFragment newInstance() {
        return new RewardDetailFragment();
    }

    private static final int REQUEST_CODE = 10;
    /**
     * Page length sent to getMyRewards. A reply with exactly this many items keeps paging on: 10
     * items allow another page, 7 items stop it.
     */
    private static final int PAGE_SIZE = 10;

    private RewardController mController = new RewardController();

    @ViewId(R.id.tv_v_coin)
    private TextView mVCoinTv;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    private RewardDetailAdapter mAdapter;
    /**
     * The same list object is held by the adapter. A refresh clears it, later pages append to it,
     * and exchangeUserReward reads the tapped reward from it by index.
     */
    private List<UserReward> mData = new ArrayList<>();
    /**
     * Holds the current page number and whether more pages may be loaded; requestData moves it
     * with clear, next and previous.
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a page request is pending, so scroll and refresh triggers that overlap it are
     * dropped; both callbacks reset it.
     */
    private boolean mRequest;
    /**
     * Index of the last tapped row, read later by exchangeUserReward when the dialog's positive
     * button is pressed.
     */
    private int mSelectPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The anonymous adapter subclass adds a click handler to each row as it is bound; the
        // row's position is captured at bind time.
        mRecyclerView.setAdapter(mAdapter = new RewardDetailAdapter(mData) {
            @Override
            public void onBindViewHolder(RewardDetailHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectPosition = position;
                        int v_coin = User.getUser().getFirstBaby().getV_coin();
                        // A tap does nothing unless checkVCoin accepts this row with the balance
                        // just read.
                        if (checkVCoin(position, v_coin)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.app_tip_title);
                            builder.setMessage("哇!可以兑换啦~");
                            builder.setPositiveButton("现在就兑", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exchangeUserReward();
                                }
                            });
                            // With a null listener the negative button only closes the dialog.
                            builder.setNegativeButton("在攒一会", null);
                            builder.show();
                        }
                    }
                });
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.line)));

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

        // The first load runs as a refresh, which resets the page counter. The spinner is started
        // here because no pull gesture started it.
        requestData(true);
        mRefresh.setRefreshing(true);

        // The label shows the balance as it is when the view is created; a successful exchange
        // rewrites it.
        mVCoinTv.setText("我的V币:" + User.getUser().getFirstBaby().getV_coin());
    }

    /**
     * The reward is taken from mSelectPosition once, before the request, so a refresh that
     * reorders or shrinks mData before the reply arrives does not change which reward is used.
     */
    private void exchangeUserReward() {
        // The loading indicator is hidden again on both failure and success.
        showLoading();
        final UserReward userReward = mData.get(mSelectPosition);
        mController.exchangeUserReward(User.getUser().getFirstBaby().getChild_id(), userReward.getReward_id(), new DataCallback<EmptyResult>(getActivity()) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                //修改本地V币数量
                UserInfo userInfo = User.getUser().getUserInfo();
                // Subtracts the reward's cost from the first child's coins, then clamps at zero: a
                // balance of 5 and a cost of 8 give -3, which is stored as 0.
                userInfo.getChildren()[0].setV_coin(userInfo.getChildren()[0].getV_coin() - userReward.getV_coin());
                if (userInfo.getChildren()[0].getV_coin() < 0) {
                    userInfo.getChildren()[0].setV_coin(0);
                }
                // Passes the changed UserInfo back to User before the label and the list are
                // redrawn.
                User.getUser().updateUserInfo(userInfo);
                //更新控件
                mVCoinTv.setText("我的V币:" + userInfo.getChildren()[0].getV_coin());
                mAdapter.notifyDataSetChanged();
                hideLoading();
                // Opens the share screen with the id, icon and name of the reward that was just
                // exchanged.
                RewardShareActivity.launch(getActivity(), userReward.getReward_id(), userReward.getIcon(), userReward.getName());
            }
        });
    }

    /**
     * Loads one page. With refresh true the counter goes back to the first page and the reply
     * replaces mData; with refresh false the counter moves forward and the reply is appended.
     */
    private synchronized void requestData(final boolean refresh) {
        // A refresh passes even when paging has been turned off, so pulling down can reload a list
        // that has already reached its end.
        if (!(mLastItemVisibleListener.isEnabled() || refresh)) return;
        if (mRequest) return;
        mRequest = true;
        if (refresh) {
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }
        // The page number is read after clear() or next() has moved it.
        mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(), mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<UserReward>>(getActivity()) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRequest = false;
                // Stepping the page back undoes next() so that the same page is retried on the
                // next scroll. After a failed refresh it returns to the page before the reset.
                mLastItemVisibleListener.previous();
                if (refresh) {
                    mRefresh.setRefreshing(false);
                }
            }

            @Override
            public void success(PagedList<UserReward> data) {
                // A null object list turns paging off and leaves mData as it was, even on a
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
                    // A full page keeps paging on. If the last page happens to hold exactly 10
                    // items, one more request is made, and a null or shorter reply then turns
                    // paging off.
                    mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                    mData.addAll(data.getObjects());
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    // The spinner is stopped on every non-null reply, whether this was a refresh
                    // or a page load.
                    mRefresh.setRefreshing(false);
                    mRequest = false;
                }
            }
        });
    }
}
