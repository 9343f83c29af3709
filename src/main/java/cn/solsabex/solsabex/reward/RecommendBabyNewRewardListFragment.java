/*
 * Lists the rewards the first child can exchange, in pages, with pull-to-refresh and load-more.
 * requestData fills mData, which the adapter shares. On a refresh, mData starts with a plain
 * Object before the UserReward items. Tapping a reward checks the flower balance and asks for
 * confirmation in a dialog. On confirmation, exchangeUserReward calls RewardController, deducts
 * the cost from the stored balance, notifies User listeners, opens RewardShareActivity and removes
 * the row. Because this fragment is itself a User listener, that notification comes back through
 * onUpdate and changeFlower to refresh the flower count. Every resume, and a positive result from
 * the history screen, reloads the list from the first page.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.RecommendToRewardListAdapter;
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

@Layout(R.layout.recommend_baby_new_reward_list_fragment)
public class RecommendBabyNewRewardListFragment extends BaseFragment implements User.OnUserInfoUpdate {

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    /**
     * A page that returns exactly this many items keeps load-more enabled. A shorter page disables
     * it.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * refresh layout
     */
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    /**
     * adapter
     */
    private RecommendToRewardListAdapter mAdapter;

    /**
     * last item visible listener
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    /**
     * controller
     */
    private RewardController mController = new RewardController();

    /**
     * data
     */
    private List<Object> mData = new ArrayList<Object>();

    /**
     * whether requesting data or not
     */
    private boolean mRequest;
    /**
     * This view is shown when the list ends up empty and hidden otherwise.
     */
    @ViewId(R.id.no_play_ll)
    private LinearLayout no_play_ll;

    /**
     * Matches the result of the history screen started from click, so only that screen's result
     * triggers a reload.
     */
    private static final int REQUEST_CODE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unreg in onDestroy, so balance changes reach changeFlower
        // while the fragment exists.
        User.getUser().reg(this);
    }

    public static RecommendBabyNewRewardListFragment newInstance() {
        return new RecommendBabyNewRewardListFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        User.getUser().unreg(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PAGE_ID = "03-04";
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2,
                R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new RecommendToRewardListAdapter(getActivity(), mData) {
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder h, final int i) {
                super.onBindViewHolder(h, i);
                // Clicks are wired only for UserReward entries. The leading Object and the
                // position equal to mData.size() get none, and skipping that last position also
                // keeps mData.get from going out of range.
                if (mData != null && i != mData.size() && mData.get(i) instanceof UserReward) {
                    final UserReward urd = (UserReward) mData.get(i);
                    final RecommendRewardListHolder holder = (RecommendRewardListHolder) h;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The reward cost is compared with the first child's current balance.
                            // A cost of 30 against a balance of 20 shows the message, while a cost
                            // of 20 against 20 opens the confirmation dialog.
                            if (urd.getV_coin() > User.getUser().getFirstBaby().getV_coin()) {
                                showAppMsg("还没有攒够小花,无法兑换该奖励哦.");
                            } else {
                                competeDialog(i, urd.getName());
                            }
                        }
                    });
                }
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.transparent), 0));

        // Reaching the last visible item asks for the next page, without refreshing.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);

            }
        };

        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                requestData(true);
            }

        });
    }

    /**
     * The adapter can return null for the flower text view, and in that case nothing is updated.
     * Otherwise the view shows the first child's balance followed by 朵.
     */
    public void changeFlower() {
        TextView textv = mAdapter.getFlowerTxt();
        if (textv != null) {
            textv.setText(User.getUser().getFirstBaby().getV_coin() + "朵");
        }
    }

    /**
     * Request data
     *
     * @param refresh
     *            whether refresh or not
     */
    private synchronized void requestData(final boolean refresh) {

        // A request proceeds only when no other request is in flight, and either a refresh is
        // asked for or load-more is still enabled. A refresh resets the page counter with clear,
        // while load-more advances it with next before the call. Each callback branch clears
        // mRequest again.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(), mLastItemVisibleListener.getPageNumber(), PAGE_SIZE,
                    new DataCallback<PagedList<UserReward>>(getActivity()) {

                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mRequest = false;
                            // Steps the page counter back, so the next load-more asks for the same
                            // page again.
                            mLastItemVisibleListener.previous();

                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }
                        }

                        @Override
                        public void success(final PagedList<UserReward> data) {

                            // An empty page turns off load-more. On a refresh, it also empties the
                            // list, hides the adapter's bottom row and shows the empty view. On a
                            // load-more, the rows already shown stay as they are.
                            if (data.getObjects() == null || data.getObjects().size() == 0) {

                                mLastItemVisibleListener.setEnabled(false);
                                mRequest = false;

                                if (refresh) {
                                    mData.clear();

                                    mRefresh.setRefreshing(false);
                                    mAdapter.setData(mData);
                                    mAdapter.setShowBottom(false);
                                    mAdapter.notifyDataSetChanged();
                                    if (mData.size() <= 0) {
                                        no_play_ll.setVisibility(View.VISIBLE);
                                    } else {
                                        no_play_ll.setVisibility(View.GONE);
                                    }

                                }
                            } else {

                                if (refresh) {
                                    mData.clear();
                                    // After a refresh, index 0 of mData always holds a plain
                                    // Object, and the rewards follow it.
                                    mData.add(new Object());
                                }
                                // For example, 20 items keep paging on, while 7 items mark this as
                                // the last page.
                                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                                mData.addAll(data.getObjects());

                                mAdapter.setShowBottom(true);
                                // At least one item was just added, so this branch always hides
                                // the empty view.
                                if (mData.size() <= 0) {
                                    no_play_ll.setVisibility(View.VISIBLE);
                                } else {
                                    no_play_ll.setVisibility(View.GONE);
                                }
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();

                                mRefresh.setRefreshing(false);

                                mRequest = false;
                            }
                        }
                    });
        }
    }

    @OnClick({ R.id.reward_his_txt, R.id.click_history_txt })
    private void click(View v) {

        switch (v.getId()) {

            case R.id.reward_his_txt:
                Intent intent = new Intent(getActivity(), RecommendRewardListNewActivity.class);
                // This screen is started for a result so that onActivityResult can reload the
                // list. The compete history screen below is started without one.
                startActivityForResult(intent, REQUEST_CODE);

                break;
            case R.id.click_history_txt:
                Intent intent1 = new Intent(getActivity(), RewardCompeteHistoryActivity.class);
                getActivity().startActivity(intent1);
                break;
            default:
                break;
        }
    }

    long pretime = 0;

    /**
     * Ignores calls within 1000 ms of the last accepted one, and builds a new dialog only when
     * none is showing. Confirming the dialog exchanges the reward at position i.
     */
    private void competeDialog(final int i, String name) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - pretime < 1000)
            return;
        pretime = currentTime;
        if (dialog == null || (!dialog.isShowing())) {
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_tip_title);
            builder.setMessage("确定要兑换名为\"" + name + "\"的奖励吗?");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exchangeUserReward(i);
                }
            });

            builder.setNegativeButton("取消", null);
            dialog = builder.create();
            dialog.show();
        }
    }

    AlertDialog dialog;
    AlertDialog.Builder builder;

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page. The balance may have changed on another
        // screen.
        requestData(true);
    }

    /**
     * Shows the loading indicator, then exchanges the reward at position i for the first child.
     * The failure branch hides the indicator after the default error handling.
     */
    private void exchangeUserReward(final int i) {
        showLoading();
        final UserReward urd = (UserReward) mData.get(i);
        mController.exchangeUserReward(User.getUser().getFirstBaby().getChild_id(), urd.getReward_id(), new DataCallback<EmptyResult>(
                getActivity()) {

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {

                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                UserReward userReward = (UserReward) mData.get(i);
                UserInfo info = User.getUser().getUserInfo();
                // The cost is subtracted from the first child's stored balance, and the result is
                // floored at zero. For example, 50 - 30 gives 20, while 10 - 30 gives -20, which
                // becomes 0.
                info.getChildren()[0].setV_coin(info.getChildren()[0].getV_coin() - userReward.getV_coin());
                if (info.getChildren()[0].getV_coin() < 0)
                    info.getChildren()[0].setV_coin(0);
                User.getUser().updateUserInfo(info);
                // Notifies registered listeners. That includes this fragment, whose onUpdate
                // refreshes the flower count.
                User.getUser().noticeUserInfo();
                hideLoading();
                RewardShareActivity.launch(getActivity(), userReward.getReward_id(), userReward.getIcon(), userReward.getName());
                // The exchanged row is removed locally, without reloading the list from the
                // server.
                mData.remove(i);
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                if (mData.size() <= 0) {
                    no_play_ll.setVisibility(View.VISIBLE);
                } else {
                    no_play_ll.setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the reward history screen reports a change.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            requestData(true);
        }
    }

    @Override
    public void onUpdate(UserInfo userInfo) {

        // Both update callbacks only refresh the flower count shown by the adapter.
        changeFlower();
    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo info) {
        changeFlower();
    }
}
