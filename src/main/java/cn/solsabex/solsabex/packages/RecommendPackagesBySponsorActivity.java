/*
 * Shows the recommended packages of one sponsor item as a paged list under a header that holds
 * either a description image or a description text. onCreate reads the item id, title and
 * description from intent extras, builds the views in initView and loads the first page.
 * Pull-to-refresh reloads from the start and reaching the last row loads the next page, both
 * through requestData. Paging state lives in mLastItemVisibleListener, whose page counter and
 * enabled flag requestData moves, while mRequest keeps a second request from starting. A result
 * for request code 1000 updates one row and can pass the chosen package back to the caller.
 */
package cn.solsabex.solsabex.packages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.packages.adapter.PackageTypeSpecialAdapter;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.task.TaskTableFragment;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊的列表
 */
@Layout(R.layout.my_pakcage_specail_activity)
public class RecommendPackagesBySponsorActivity extends BaseActivity {


    /**
     * Rows asked for per page. Only a page of exactly this many rows keeps load-more on: 30 rows
     * keep it on, while 12 rows turn it off.
     */
    private static final int PAGE_SIZE = 30;
    @ViewId(R.id.title_txt)
    private TextView title;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    private TextView description_txt;
    private ImageView description_img;

    private PackageTypeSpecialAdapter mAdapter;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a page request is pending; requestData ignores new calls until the callback
     * clears it on success or failure.
     */
    private boolean mRequest;
    /**
     * Rows the adapter shows; a refresh that returns rows replaces them, and load-more appends to
     * them.
     */
    private List<RecommendPackages> mData = new ArrayList<>();
    private PackagesController mController = new PackagesController();
    /**
     * Stays -1 when the intent has no item_id, and is passed as is to the controller.
     */
    private int item_id = -1;
    private String special_name = "";
    /**
     * 1 shows description_image_url in the header image; any other value, including the default
     * -1, shows the description text.
     */
    private int description_type = -1;
    private String description_image_url = "";
    private String description = "";
    /**
     * Keeps the loaded header image in memory.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        item_id = getIntent().getIntExtra("item_id",-1);
        special_name = getIntent().getStringExtra("item_name");
        description_type = getIntent().getIntExtra("description_type",-1);
        description_image_url = getIntent().getStringExtra("description_image_url");
        description = getIntent().getStringExtra("description_text");
		// initView must run before requestData, which uses mLastItemVisibleListener created there.
		initView();
        requestData(true);
	}


    @Override
    protected void onResume() {
        super.onResume();
    }




    private synchronized void requestData(final boolean refresh) {
        // Goes ahead for a refresh, or for load-more while paging is enabled, and only if no
        // request is pending.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                // Refresh resets the page counter and load-more advances it, before getPageNumber
                // is read for the call.
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.getRecommendPackagesBySponsorItem(item_id ,mLastItemVisibleListener.getPageNumber(),
                    PAGE_SIZE, new DataCallback<PagedList<RecommendPackages>>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mRequest = false;
                            // Steps the page counter back so that the next load-more asks for the
                            // same page again.
                            mLastItemVisibleListener.previous();
                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }

                        }

                        @Override
                        public void success(PagedList<RecommendPackages> data) {
                            // A null or empty page turns load-more off and leaves the existing
                            // rows, even on refresh, because mData is only cleared once rows
                            // arrive.
                            if (data.getObjects() != null && data.getObjects().size() != 0) {
                                if (refresh) {
                                    mData.clear();
                                }
                                // A short page means the last page has been reached: with
                                // PAGE_SIZE 30, a page of 30 rows keeps paging on and a page of 29
                                // turns it off.
                                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                                mData.addAll(data.getObjects());
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                                mRefresh.setRefreshing(false);
                                mRequest = false;
                            }else{
                                mLastItemVisibleListener.setEnabled(false);
                                mRequest = false;
                                if (refresh) {
                                    mRefresh.setRefreshing(false);
                                }
                            }
                        }
            });

        } else if (refresh) {
            // A refresh dropped while a load-more is in flight stops its spinner here.
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * Same logic as requestData(), less the spinner stop for a dropped refresh; nothing in this
     * file calls it.
     */
    private synchronized void requestData1(final boolean refresh) {
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.getRecommendPackagesBySponsorItem(item_id ,mLastItemVisibleListener.getPageNumber(),
                    PAGE_SIZE, new DataCallback<PagedList<RecommendPackages>>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mRequest = false;
                            mLastItemVisibleListener.previous();
                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }

                        }

                        @Override
                        public void success(PagedList<RecommendPackages> data) {
                            if (data.getObjects() != null && data.getObjects().size() != 0) {
                                if (refresh) {
                                    mData.clear();
                                }
                                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                                mData.addAll(data.getObjects());
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChanged();
                                mRefresh.setRefreshing(false);
                                mRequest = false;
                            }else{
                                mLastItemVisibleListener.setEnabled(false);
                                mRequest = false;
                                if (refresh) {
                                    mRefresh.setRefreshing(false);
                                }
                            }
                        }
                    });

        }
    }


    private void initView() {
        title.setText(special_name);
        // The header is inflated without a parent and attached to the adapter through
        // setHeaderView, so its views must be read from headerView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.package_spcail_list_hander, null, false);
        description_txt = (TextView) headerView.findViewById(R.id.description_txt);
        description_img = (ImageView) headerView.findViewById(R.id.description_img);
        if(description_type == 1){
            description_txt.setVisibility(View.GONE);
            description_img.setVisibility(View.VISIBLE);
            SolsabexApplication.getImageLoader(this).displayImage(description_image_url,description_img,thumbOptions);
        }else{
            description_txt.setVisibility(View.VISIBLE);
            description_img.setVisibility(View.GONE);
            description_txt.setText(description);
        }
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee,R.mipmap.loading_bee1,
                R.mipmap.loading_bee2,R.mipmap.loading_bee3,
                R.mipmap.loading_bee4,R.mipmap.loading_bee5,
                R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The anonymous subclass only forwards onBindViewHolder to the base adapter.
        mRecyclerView.setAdapter(mAdapter = new PackageTypeSpecialAdapter(this, mData,mController) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        });
        mAdapter.setHeaderView(headerView);
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));
        // Each time the last row becomes visible a load-more is tried, and requestData drops it
        // when a request is pending or paging is off.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
        // A pull always asks for a refresh; if a load-more is pending, requestData just stops the
        // spinner.
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled, and a null result Intent changes nothing.
        switch (requestCode) {
            case 1000:
                if(data!=null){
                    int actiontype = data.getIntExtra("actiontype",-1);
                    int position = data.getIntExtra("position",-1);
                    int status = data.getIntExtra("status",-1);
                    // A missing position extra gives -1 and is skipped. Otherwise the row takes
                    // the returned status, and for action type 10001 the row's status name and
                    // package id go into TaskTableFragment's static fields before RESULT_OK is set
                    // and the screen closes.
                    if(position >=0){
                        mAdapter.changePositionStatus(position,status);
                        if(10001 == actiontype){
                            TaskTableFragment.addName = mAdapter.getPositionStatusName(position);
                            TaskTableFragment.package_id = mAdapter.getRecommendPackageId(position);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }



                }
                break;

        }
    }

    @OnClick({R.id.back_img})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }
}
