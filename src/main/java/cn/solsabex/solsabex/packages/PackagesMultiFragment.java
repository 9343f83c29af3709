/*
 * The packages tab: one list drawn by PackagesMultTypeAdapter, whose item 0 is the ad carousel
 * (List<AdvertisementList> from /v2/get_ads) and item 1 the index page (RecommendMultiSpecial from
 * /v2/get_app_new_index_page_data: hot and new packages, specials). The list stays empty until both
 * answers are in, since the adapter hides a carousel bound while empty for good. Pulling down loads
 * both again.
 * The adapter starts package pages from the activity, so their results reach MainTabActivity.
 */
package cn.solsabex.solsabex.packages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.packages.adapter.PackagesMultTypeAdapter;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.RecommendMultiSpecial;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Layout(R.layout.fragment_packages_multi)
public class PackagesMultiFragment extends BaseFragment {
    /**
     * Ads of this type fill the carousel; type 2 is the one MainTabActivity shows as a dialog.
     */
    private static final int ADVERTISEMENT_TYPE = 1;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    private PackagesController mController = new PackagesController();
    private PackagesMultTypeAdapter mAdapter;
    private List<Object> mData = new ArrayList<>();
    private List<AdvertisementList> mAds = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1,
                R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4,
                R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter = new PackagesMultTypeAdapter((BaseActivity) getActivity(), mData, mController));
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        requestData();
    }

    private void requestData() {
        mController.getAds(ADVERTISEMENT_TYPE, new DataCallback<AdvertisementList[]>(getActivity()) {
            @Override
            public void success(AdvertisementList[] data) {
                mAds = new ArrayList<>();
                if (data != null) mAds.addAll(Arrays.asList(data));
                requestIndexData();
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRefresh.setRefreshing(false);
            }
        });
    }

    private void requestIndexData() {
        mController.get_app_new_index_page_data(new DataCallback<RecommendMultiSpecial>(getActivity()) {
            @Override
            public void success(RecommendMultiSpecial data) {
                mData = new ArrayList<>();
                mData.add(mAds);
                if (data != null) mData.add(data);
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                mRefresh.setRefreshing(false);
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRefresh.setRefreshing(false);
            }
        });
    }
}
