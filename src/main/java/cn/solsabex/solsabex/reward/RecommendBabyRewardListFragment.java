/*
 * Shows a paged list of rewards for the user's first baby, with pull-to-refresh and load-more when
 * the last row scrolls into view, and lets the user exchange a reward for the baby's coins.
 * requestData fetches pages through RewardController and rebuilds mData, which the adapter
 * renders. A tap on an affordable row opens a confirmation dialog, then exchangeUserReward, which
 * deducts the coins locally, opens RewardShareActivity and drops the row. mRequest lets only one
 * page request run at a time, and the page counter lives in mLastItemVisibleListener. The first
 * page is reloaded on every onResume and on a matching activity result.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.RecommendToRewardListAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.recommend_baby_reward_list_fragment)
public class RecommendBabyRewardListFragment extends BaseFragment {

    /**
     * Checked in onActivityResult together with RESULT_OK; only that pair triggers a refresh.
     */
    private static final int REQUEST_CODE = 10;

    /**
     * 分页加载大小
     */
    private static final int PAGE_SIZE = 20;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    /**
     * 无数据时的提示view
     */
    @ViewId(R.id.no_play_txt)
    private TextView no_play_txt;

    /**
     * 列表适配器
     */
    private RecommendToRewardListAdapter mAdapter;
    /**
     * 列表最后一项可见的监听器
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * 请求控制器
     */
    private RewardController mController = new RewardController();
    /**
     * 是否正在请求数据
     */
    private boolean mRequest;
    /**
     * 数据集合
     */
    private List<Object> mData = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PAGE_ID = "03-04";
        mRefresh.setColorSchemeColors(
                R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2,
                R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        // 设置固定大小
        mRecyclerView.setHasFixedSize(true);
        // Kept in a local because the same manager goes both to the RecyclerView and to
        // RecycleViewHelper, which uses it to detect the last visible item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // 设置适配器
        mRecyclerView.setAdapter(mAdapter = new RecommendToRewardListAdapter(getActivity(), mData) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, final int i) {
                super.onBindViewHolder(h, i);
                // Only real UserReward rows get a click listener, so the placeholder Object that a
                // refresh puts at index 0 stays inert. The i != size check skips a position equal
                // to the list length, where get(i) would throw.
                if (mData != null && i != mData.size() && mData.get(i) instanceof UserReward) {
                    final UserReward urd = (UserReward) mData.get(i);
                    RecommendToRewardListAdapter.RecommendRewardListHolder holder = (RecommendToRewardListAdapter.RecommendRewardListHolder) h;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Affordability check: a reward costing 30 against a balance of 20
                            // only shows the message; at exactly 20 the dialog opens.
                            if (urd.getV_coin() > User.getUser().getFirstBaby().getV_coin()) {
                                showAppMsg("还没有攒够小花,无法兑换该奖励哦.");
                            } else {
                                // The adapter position is passed on unchanged and later indexes
                                // mData directly, so the list must not change between this tap and
                                // the exchange callback.
                                competeDialog(i, urd.getName());
                            }
                        }
                    });

                }
            }
        });
        // 设置分割线
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.line)));
        // 获取列表最后一个item可见的监听器
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                // Load-more path; requestData(false) advances the page only while paging is still
                // enabled and no request is in flight.
                requestData(false);
            }
        };
        // 添加滚动监听器
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
        // 设置下拉刷新
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page even if load-more had been switched
                // off.
                requestData(true);
            }
        });

    }

    /**
     * 请求数据
     */
    private synchronized void requestData(final boolean refresh) {
        // 当显示下一页或者刷新时才请求数据
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            // Set before the page counter changes. Every callback branch below clears it again,
            // otherwise all later refreshes and load-mores would be ignored.
            mRequest = true;
            if (refresh) {
                // 刷新重置页码
                mLastItemVisibleListener.clear();
            } else {
                // 获取更多获取下一页
                mLastItemVisibleListener.next();
            }
            // The page number is read after clear() or next(), so a refresh asks for the reset
            // page and a load-more asks for the following one.
            mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(),
                    mLastItemVisibleListener.getPageNumber(), PAGE_SIZE,
                    new DataCallback<PagedList<UserReward>>(getActivity()) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            // A failed call steps the counter back with previous() so the next
                            // scroll asks for the same page again, and stops the spinner only when
                            // this call was a refresh.
                            super.failure(error);
                            // 请求失败，重置请求状态
                            mRequest = false;
                            // 请求失败，返回上一页
                            mLastItemVisibleListener.previous();
                            // 更新刷新状态
                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }
                        }

                        @Override
                        public void success(PagedList<UserReward> data) {
                            // An empty page turns paging off. Only a refresh clears and re-binds
                            // the list and updates the empty hint; an empty load-more leaves the
                            // list untouched.
                            if (data.getObjects() == null || data.getObjects().size() == 0) {
                                // 当没有更多数据了
                                mLastItemVisibleListener.setEnabled(false);
                                mRequest = false;
                                // 显示没有数据 只针对刷新
                                if (refresh) {
                                    // An empty refresh clears the list without adding the
                                    // placeholder, so the size is 0 and the empty hint is always
                                    // shown here.
                                    mData.clear();
                                    mRefresh.setRefreshing(false);
                                    mAdapter.setData(mData);
                                    mAdapter.notifyDataSetChanged();
                                    if (mData.size() <= 0) {
                                        no_play_txt.setVisibility(View.VISIBLE);
                                    } else {
                                        no_play_txt.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // 如果是刷新，则清空所有数据
                                if (refresh) {
                                    mData.clear();
                                    // Each non-empty refresh starts the list with one plain Object
                                    // at index 0, so real rewards begin at index 1 and load-more
                                    // pages are appended after them.
                                    mData.add(new Object());
                                }
                                // 更新列表数据
                                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                                mData.addAll(data.getObjects());
                                // 根据是否有数据显示提示View
                                if (mData.size() <= 0)
                                    no_play_txt.setVisibility(View.VISIBLE);
                                else
                                    no_play_txt.setVisibility(View.GONE);

                                // The adapter is re-bound with the same list and fully redrawn,
                                // because rows may have been both cleared and appended.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                                mRefresh.setRefreshing(false);
                                // Cleared last, after the list and views are updated.
                                mRequest = false;
                            }
                        }
                    });
        }
    }

    /**
     * 兑换对话窗口
     */
    private void competeDialog(final int i, String name) {
        // Confirms the exchange by name. The negative button has no listener, so cancelling only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_tip_title);
        builder.setMessage("确定要兑换名为\"" + name + "\"的奖励吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position i is the adapter position captured when the row was bound.
                exchangeUserReward(i);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads the first page. If a request is already running,
        // this call is skipped by the mRequest guard.
        requestData(true);
    }


    /**
     * 兑换奖励
     */
    private void exchangeUserReward(final int i) {
        showLoading();
        // Read before the call only to get the reward id. The success callback reads the same
        // index again.
        UserReward urd = (UserReward) mData.get(i);
        mController.exchangeUserReward(User.getUser().getFirstBaby().getChild_id(), urd.getReward_id(),
                new DataCallback<EmptyResult>(getActivity()) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }

                    @Override
                    public void success(EmptyResult data) {
                        UserReward userReward = (UserReward) mData.get(i);
                        //更新本地存储信息
                        UserInfo userInfo = User.getUser().getUserInfo();
                        // Deducts the cost from the first child's balance and floors it at zero. A
                        // balance of 50 and a cost of 30 leaves 20; a cost of 60 would give -10,
                        // which is stored as 0.
                        userInfo.getChildren()[0].setV_coin(userInfo.getChildren()[0].getV_coin() - userReward.getV_coin());
                        if (userInfo.getChildren()[0].getV_coin() < 0)
                            userInfo.getChildren()[0].setV_coin(0);
                        // The changed UserInfo is stored and then announced, so other listeners
                        // see the new balance.
                        User.getUser().updateUserInfo(userInfo);
                        User.getUser().noticeUserInfo();
                        hideLoading();
                        // The share screen opens with the exchanged reward's id, icon and name,
                        // read before the row is removed.
                        RewardShareActivity.launch(getActivity(), userReward.getReward_id(), userReward.getIcon(), userReward.getName());
                        // Removes the exchanged row at the same index and redraws. The hint is
                        // then shown only if nothing, not even the placeholder, is left.
                        mData.remove(i);
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        if (mData.size() <= 0)
                            no_play_txt.setVisibility(View.VISIBLE);
                        else
                            no_play_txt.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 启用该奖励
     */
    private void enableReward(int position) {
        /*
         * 先从列表中移除，启用成功后再添加到顶部
         * */
        final UserReward reward = (UserReward) mData.remove(position);
        // The entry is already removed from mData before the request. On success it returns at
        // index 0 with the id from the server; on failure only the loading indicator is hidden.
        showLoading();
        mController.enableRecommendReward(User.getUser().getFirstBaby().getChild_id(),
                reward.getReward_id(), reward.getV_coin(),
                new DataCallback<RecommendReward>(getActivity()) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }

                    @Override
                    public void success(RecommendReward data) {
                        reward.setReward_id(data.getReward_id());
                        // Inserted at the top, ahead of any placeholder at index 0, and followed
                        // by a full redraw.
                        mData.add(0, reward);
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }

    /**
     * 获取所有启用的对象
     */
    private List<RecommendReward> getEnableData(List<RecommendReward> datas) {
        // Keeps only entries whose is_enabled equals exactly 1, in their original order; an empty
        // input gives an empty list.
        List<RecommendReward> returnData = new ArrayList<>();
        for (RecommendReward next : datas) {
            if (next.getIs_enabled() == 1) {
                returnData.add(next);
            }
        }
        return returnData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is passed to the superclass only, and the list is not
        // reloaded.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            requestData(true);
        }
    }


}
