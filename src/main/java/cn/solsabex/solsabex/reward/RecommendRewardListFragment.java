/*
 * Shows the current user's rewards for their first baby as a paged, pull-to-refresh list inside
 * the main tab activity. requestData fetches pages of PAGE_SIZE items through RewardController and
 * appends them to mData, a list the adapter shares by reference. The last-item listener keeps the
 * page number and is switched off once a short or empty page arrives. Tapping a row opens
 * EditRewardActivity, and long-pressing a row with a nonzero reward id offers deletion. Results
 * from the editor either reload the first page or patch one row in place, and mRequest keeps only
 * one page request in flight.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseFragment;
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
public class RecommendRewardListFragment extends BaseFragment {


    private static final String TAG = RecommendRewardListFragment.class.getName();

    /**
     * Items asked for per page; a page that comes back with exactly this many items is taken to
     * mean more may follow.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Request codes passed to EditRewardActivity and matched in onActivityResult: REQUEST_CODE
     * comes from the options menu and REQUEST_ADD from the add button, and both reload the list;
     * REQUEST_EDIT comes from tapping a row and patches only that row.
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
     * Empty-state text, shown only when mData is empty after a load or a delete.
     */
    @ViewId(R.id.no_play_txt)
    private TextView no_play_txt;
    /**
     * Holds the current page number and whether more pages may load; requestData moves it with
     * clear, next and previous.
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    private RecommendRewardListAdapter mAdapter;
    private RewardController mController = new RewardController();

    /**
     * Backing list handed to the adapter's constructor and again through setData, so every change
     * here must be followed by a notify call on mAdapter.
     */
    private List<UserReward> mData = new ArrayList<>();

    /**
     * True while a page request is in flight; it is set before the call and cleared in both
     * callbacks, so scrolling and pull-to-refresh cannot start a second request meanwhile.
     */
    private boolean mRequest;

    public static RecommendRewardListFragment newInstance() {
        return new RecommendRewardListFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainTabActivity; changeIgnoredView runs only when this
        // fragment is the selected tab.
        if (((MainTabActivity) getActivity()).getCurrentFragment().equals(this)) {
            changeIgnoredView();
        }
    }

    /**
     * Has no body; onResume calls it only for the selected tab.
     */
    public void changeIgnoredView() {

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        PAGE_ID = "05-01";
        setHasOptionsMenu(true);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);

        mRecyclerView.setHasFixedSize(false);
        // Kept final because the same manager is also handed to the last-item helper further down.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The anonymous adapter adds click handlers on top of the base binding; super runs first
        // so the holder's views are already filled.
        mRecyclerView.setAdapter(mAdapter = new RecommendRewardListAdapter(mData) {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);

                RecommendRewardListHolder holder = (RecommendRewardListHolder) viewHolder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is true when the row has a nonzero reward id, and the bound
                        // position is sent along so the editor's result can be written back to the
                        // same row in onActivityResult.
                        EditRewardActivity.launch(RecommendRewardListFragment.this, REQUEST_EDIT, false, mData.get(position).getReward_id() != 0,
                                mData.get(position).getReward_id(), mData.get(position).getName(), mData.get(position).getIcon(), mData.get(position).getV_coin(), position);

                    }
                });
                //判断是否是系统推荐的礼物
                if (mData.get(position).getReward_id() != 0) {
                    //长按删除
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.app_tip_title);
                            builder.setMessage("确认删除吗？");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // deleteReward runs only after the user confirms; the cancel
                                    // button has no listener and just closes the dialog.
                                    deleteReward(position);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                            // Returning true consumes the long press so the click listener does
                            // not also fire.
                            return true;
                        }
                    });
                } else {
                    holder.itemView.setOnLongClickListener(null);
                }
            }
        });

        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.line)));

        // Fires when the last row becomes visible and asks for the following page; requestData
        // ignores it while paging is disabled or a request is running.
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
        // Loads the first page as soon as the view is ready.
        requestData(true);
    }

    @OnClick(R.id.add_reward_img)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.add_reward_img:
                EditRewardActivity.launch(this, REQUEST_ADD);
                break;
            default:
                break;
        }
    }

    /**
     * Loads one page. With refresh true it resets the page counter and, on success, replaces
     * mData; with refresh false it advances the counter and appends. Example: after two full pages
     * of 12, scrolling to the end requests the next page; if it returns 5 items, 29 rows show and
     * paging is switched off.
     */
    private synchronized void requestData(final boolean refresh) {
        // A refresh may start even after paging was disabled, but nothing starts while another
        // request is still running.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;

            // The counter moves before the call so getPageNumber below returns the page being
            // fetched.
            if (refresh)
                mLastItemVisibleListener.clear();
            else
                mLastItemVisibleListener.next();

            mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(),
                    mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<UserReward>>(getActivity()) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mRequest = false;
                            // Steps the counter back so the failed page is requested again on the
                            // next scroll.
                            mLastItemVisibleListener.previous();
                            if (refresh)
                                mRefresh.setRefreshing(false);
                        }

                        @Override
                        public void success(PagedList<UserReward> data) {
                            if (data.getObjects() != null && data.getObjects().size() != 0) {
                                if (refresh)
                                    mData.clear();

                                // A full page keeps paging on; any shorter page marks the end of
                                // the list.
                                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                                mData.addAll(data.getObjects());
                                if (mData.size() > 0){
                                    no_play_txt.setVisibility(View.GONE);
                                }else {
                                    no_play_txt.setVisibility(View.VISIBLE);
                                }
                                // setData receives the same list the adapter already holds, and
                                // the notify call redraws every row.
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                                mRefresh.setRefreshing(false);
                                mRequest = false;
                            }else {
                                // A null or empty page ends paging; on a refresh the old rows are
                                // dropped so the empty-state text appears.
                                mLastItemVisibleListener.setEnabled(false);
                                mRequest = false;
                                if (refresh)
                                    mRefresh.setRefreshing(false);
                                if (refresh)
                                    mData.clear();

                                if (mData.size() > 0){
                                    no_play_txt.setVisibility(View.GONE);
                                }else {
                                    no_play_txt.setVisibility(View.VISIBLE);
                                }
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes the row's reward on the server and removes the row only after success; the loading
     * indicator is hidden on both paths.
     */
    private void deleteReward(final int position) {
        showLoading();
        mController.deleteReward(User.getUser().getFirstBaby().getChild_id(), mData.get(position).getReward_id(), new DataCallback<EmptyResult>(getActivity()) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                // Removal is by index, so the position captured at bind time must still point at
                // the same item when the reply arrives.
                mData.remove(position);
                if (mData.size() > 0){
                    no_play_txt.setVisibility(View.GONE);
                }else {
                    no_play_txt.setVisibility(View.VISIBLE);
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
        mController.enableRecommendReward(User.getUser().getFirstBaby().getChild_id(), reward.getReward_id(), reward.getV_coin(), new DataCallback<RecommendReward>(getActivity()) {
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the add-reward action that onOptionsItemSelected handles.
        getActivity().getMenuInflater().inflate(R.menu.menu_recommend_reward_list, menu);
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
        // A new reward from either entry point reloads the first page so it appears in the list.
        if ((requestCode == REQUEST_CODE || requestCode == REQUEST_ADD) && resultCode == Activity.RESULT_OK) {
            requestData(true);
        } else if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // The editor returns the row position, icon, name and v_coin as extras; position falls
            // back to -1 when the extra is absent.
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
