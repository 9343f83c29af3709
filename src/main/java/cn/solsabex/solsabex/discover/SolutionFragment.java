/*
 * Lists solutions grouped by task in a RecyclerView, with an optional ad banner on top.
 * requestData fetches the solution list and the ads side by side. The list is flattened into
 * mData: each solution gets its task's id and name, and a task with no solutions gets a
 * placeholder with id -1. Tapping a content row maps the adapter position back to an mData index,
 * skipping the banner, and opens SolutionActivity. The fragment registers with TaskManager from
 * onCreate to onDestroy and reloads on each task update.
 */
package cn.solsabex.solsabex.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.advertisement.AdvertisementController;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.discover.adapter.SolutionAdapter;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.Advertisement;
import cn.solsabex.solsabex.protocol.response.Solution;
import cn.solsabex.solsabex.protocol.response.SolutionList;
import cn.solsabex.solsabex.task.TaskManager;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Layout(R.layout.fragment_solution)
public class SolutionFragment extends BaseFragment implements TaskManager.OnTaskUpdate {
    /**
     * Request code used with SolutionActivity.launchSelf.
     */
    public static final int REQUEST_CODE = 5;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    private SolutionAdapter mAdapter;
    private List<Solution> mData = new ArrayList<>();
    /**
     * Index into mData, not the adapter position, of the last tapped row; -1 until a row is
     * tapped.
     */
    private int mSelectPosition = -1;
    private DiscoverController mSolutionController = new DiscoverController();
    /**
     * True while the list request is pending; the ad request isn't tracked by it.
     */
    private boolean mRequest;
    private AdvertisementController mAdController = new AdvertisementController();

    public static SolutionFragment newInstance() {
        return new SolutionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unreg in onDestroy.
        TaskManager.getTask().reg(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getTask().unreg(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layout);
        // The adapter is built on the same mData list that requestData clears and refills.
        mRecyclerView.setAdapter(mAdapter = new SolutionAdapter(mData) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);
                // Only TYPE_CONTENT rows get a click handler; other types, such as the banner, stay
                // inert.
                if (getItemViewType(position) == TYPE_CONTENT) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // the banner, when present, takes the first adapter position
                            mSelectPosition = position - (bannerIsEmpty() ? 0 : 1);
                            // Example: with a banner, tapping adapter position 3 reads mData[2];
                            // without one, it reads mData[3].
                            int id = mData.get(mSelectPosition).getSolution_id();
                            // Placeholder rows built in handlerData carry id -1 and open nothing.
                            if (id != -1) {
                                SolutionActivity.launchSelf(SolutionFragment.this, REQUEST_CODE, id);
                            }
                        }
                    });
                }
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.line)));

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });

        // The first load runs without setRefreshing(true); the callbacks still call
        // setRefreshing(false).
        requestData();
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
    }

    /**
     * While the list request is pending, a new call skips both the list and the ad request.
     */
    private synchronized void requestData() {
        if(!mRequest) {
            mRequest = true;
            mSolutionController.requestSolutions(new DataCallback<SolutionList[]>(getActivity()) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    mRefresh.setRefreshing(false);
                    mRequest = false;
                }

                @Override
                public void success(final SolutionList[] solutions) {
                    // A null body counts as a finished request, and the rows already shown stay.
                    if (solutions == null) {
                        mRefresh.setRefreshing(false);
                        mRequest = false;
                    } else {
                        // Clears and refills the list instance the adapter already holds, then
                        // redraws.
                        mData.clear();
                        mData.addAll(handlerData(solutions));
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        mRefresh.setRefreshing(false);
                        mRequest = false;
                    }
                }
            });

            // Ads are fetched alongside the list; a failure gets only the base handling, and a
            // null or empty result keeps the current banner.
            mAdController.getAds(new DataCallback<Advertisement[]>(getActivity()) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                }

                @Override
                public void success(Advertisement[] data) {
                    if (data == null || data.length == 0) {
                        return;
                    }

                    mAdapter.setBannerData(Arrays.asList(data));
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the top so that a newly added banner is visible.
                    mRecyclerView.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Keeps the order of tasks. For example, task A with s1 and s2 and task B with none give
     * [s1(A), s2(A), placeholder(B, id -1)].
     */
    private List<Solution> handlerData(SolutionList[] solutions) {
        List<Solution> list = new ArrayList<>();
        for (SolutionList item : solutions) {
            // Arrays.asList wraps the array, so the setters below change the returned Solution
            // objects themselves; getSolutions() must not be null, or asList throws.
            List<Solution> temp = Arrays.asList(item.getSolutions());
            if (temp.size() > 0) {
                for (Solution subItem : temp) {
                    subItem.setTask_id(item.getTask_id());
                    subItem.setTask_name(item.getTask_name());
                }
            } else {
                // no solutions for this task yet: show a non-clickable placeholder item
                temp = new ArrayList<>();
                Solution solution = new Solution();
                solution.setSolution_id(-1);
                solution.setTask_name(item.getTask_name());
                solution.setTitle("维他蜜\n\n正在为您思考新的方案\n请明天再来哦~");

                temp.add(solution);
            }
            list.addAll(temp);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to super; the list reloads on a pull or a task update, not on this
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUpdate() {
        // Each task update reloads the whole list, unless a list request is still pending.
        requestData();
    }
}
