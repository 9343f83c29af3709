/*
 * Shows the recommended packages of type 1, fetched in one call with no paging, in a list with
 * pull-to-refresh and an empty header row. The activity comes either from the constructor or, when
 * the framework recreates the fragment, from getActivity in onCreate. onViewCreated builds the
 * list and then loads the data. mRequest lets only one request run at a time. A result for request
 * code 1000 updates a row's status, and for action 10001 it stores the chosen package in
 * TaskTableFragment's static fields without closing anything.
 */
package cn.solsabex.solsabex.packages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.packages.adapter.PackageTypeMultSpecialAdapter;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.task.TaskTableFragment;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Layout(R.layout.pakcage_hot_new_type_activity)
@SuppressLint("ValidFragment")
public class RecommendHotPackageListFragment extends BaseFragment {

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    private PackageTypeMultSpecialAdapter mAdapter;
    private List<RecommendPackages> mData = new ArrayList<>();
    /**
     * The activity used for inflating views, the layout manager, the adapter and the data
     * callback. Either the constructor or onCreate sets it.
     */
    private BaseActivity _context;

    private PackagesController mController = new PackagesController();
    private boolean mRequest;

    public RecommendHotPackageListFragment(BaseActivity context) {
        _context = context;
    }

    /** Used by the framework when it recreates the fragment; onCreate then takes the activity. */
    public RecommendHotPackageListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the activity only when the no-argument constructor was used, so a context passed
        // to the constructor is kept.
        if (_context == null) _context = (BaseActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the inherited page id before the view is built and loaded.
        PAGE_ID = "03-04";
        initView();
        requestData(true);//获取数据
    }

    private void initView() {
        // The header uses the same layout as the special-topic screen, but this class sets nothing
        // inside it.
        View headerView = LayoutInflater.from(_context).inflate(R.layout.package_spcail_list_hander, null, false);

        //下拉刷新时,下拉框框中圈型转动
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1,
                R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4,
                R.mipmap.loading_bee5, R.mipmap.loading_bee6);

        // item sizes are not fixed
        mRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(_context);
        mRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        mRecyclerView.setAdapter(mAdapter = new PackageTypeMultSpecialAdapter(_context, this, mData, mController) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        }); // 设置adapter

        mAdapter.setHeaderView(headerView);
        /** 增加分隔线 */
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_space);
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getContext(), getResources().getColor(R.color.transparent), spacingInPixels));

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        // Redraws so the header row appears before the first response arrives.
        mAdapter.setHeaderView(headerView);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the whole list at once, with no page number. A call made while another request is in
     * flight returns immediately.
     */
    private synchronized void requestData(final boolean refresh) {
        if (mRequest) return;
        mRequest = true;
        //获取最热包数据,参数=1
        mController.get_recommend_package_by_type(1, new DataCallback<RecommendPackages[]>(_context) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRequest = false;
                if (refresh) mRefresh.setRefreshing(false);
            }

            @Override
            public void success(RecommendPackages[] data) {
                // A null or empty result keeps the rows already shown.
                if (data == null || data.length == 0) {
                    mRequest = false;
                    if (refresh) mRefresh.setRefreshing(false);
                    return;
                }
                // Both callers pass true, so each successful load replaces the rows instead of
                // appending duplicates.
                if (refresh) mData.clear();
                mData.addAll(Arrays.asList(data));
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                mRefresh.setRefreshing(false);
                mRequest = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled. Missing extras default to -1, and a position of -1
        // leaves the list unchanged.
        switch (requestCode) {
            case 1000:
                if (data == null) return;
                int actiontype = data.getIntExtra("actiontype", -1);
                int position = data.getIntExtra("position", -1);
                int status = data.getIntExtra("status", -1);
                if (position >= 0) {
                    //更改列表上按钮的显示
                    mAdapter.changePositionStatus(position, status);
                    // With action 10001, the row's name and package id go into TaskTableFragment's
                    // static fields, and the fragment stays open.
                    if (10001 == actiontype) {
                        //将对应状态的包名赋值，package_id用来向服务器提交数据时使用
                        TaskTableFragment.addName = mAdapter.getPositionStatusName(position);
                        TaskTableFragment.package_id = mAdapter.getRecommendPackageId(position);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
