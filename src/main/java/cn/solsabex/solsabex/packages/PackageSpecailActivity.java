/*
 * Shows the packages of one special topic as a paged list, with a header that describes the topic
 * either as an image or as text. onCreate reads the topic id, name and description from the
 * Intent, then calls initView and then the first requestData. requestData fetches page after page
 * from PackagesController and uses mLastItemVisibleListener as both the load-more trigger and the
 * page counter. mRequest lets only one request run at a time. A result for request code 1000
 * updates one row's status, and for action 10001 it hands the chosen package back through
 * TaskTableFragment's static fields and closes the screen.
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

@Layout(R.layout.my_pakcage_specail_activity)
public class PackageSpecailActivity extends BaseActivity {

    /**
     * Both the page size sent to the server and the test for more pages: a page of exactly 20
     * keeps load-more on, and a shorter page turns it off.
     */
    private static final int PAGE_SIZE = 20;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    private PackageTypeSpecialAdapter mAdapter;
    /**
     * The list the adapter shows. A refresh that returns rows clears it first, and load-more
     * appends to it.
     */
    private List<RecommendPackages> mData = new ArrayList<>();

    private PackagesController mController = new PackagesController();
    /**
     * Holds the current page number and the enabled flag for load-more. It is created only in
     * initView, so requestData must not run before initView.
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a request is in flight. Each callback path sets it back to false, otherwise every
     * later request would be dropped.
     */
    private boolean mRequest;
    private int recommend_special_id = -1;//从上层传入的特别推荐的专题id
    private String special_name = "";//从上层传入的特别推荐的专题名
    @ViewId(R.id.title_txt)
    private TextView title;
    private int description_type = -1;//是描述的类型是图片还是文字
    private String description_image_url = "";
    private String description = "";
    private TextView description_txt;//专题的文字描述
    private ImageView description_img;//专题的描述图片
    private DisplayImageOptions thumbOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();
        // Missing int extras default to -1. initView reads these fields, so they must be set
        // before it runs.
        recommend_special_id = this.getIntent().getIntExtra("recommend_special_id", -1);
        special_name = this.getIntent().getStringExtra("special_name");
        description_type = this.getIntent().getIntExtra("description_type", -1);
        description_image_url = this.getIntent().getStringExtra("description_image_url");
        description = this.getIntent().getStringExtra("description_text");
        // The order matters: requestData dereferences mLastItemVisibleListener, which initView
        // creates.
        initView();
        requestData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private synchronized void requestData(final boolean refresh) {
        // Once the listener is disabled, scroll-triggered loads are ignored, but a pull-to-refresh
        // always goes through.
        if (!mLastItemVisibleListener.isEnabled() && !refresh) return;
        if (mRequest) {
            // A refresh dropped while a load-more is in flight stops its spinner here.
            if (refresh) mRefresh.setRefreshing(false);
            return;
        }
        mRequest = true;
        // A refresh resets the page counter and load-more advances it, so getPageNumber below
        // gives the page to fetch. If the call fails, previous() steps back so that a retry asks
        // for the same page.
        if (refresh) {
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }
        //加载更多数据
        mController.get_recommend_packages_by_special(recommend_special_id, mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<RecommendPackages>>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRequest = false;
                //若请求失败，则返回前一页
                mLastItemVisibleListener.previous();
                if (refresh) mRefresh.setRefreshing(false);
            }

            @Override
            public void success(PagedList<RecommendPackages> data) {
                // A null or empty page turns load-more off and leaves mData as it was. Even on a
                // refresh the old rows stay on screen.
                if (data.getObjects() == null || data.getObjects().size() == 0) {
                    //若没有加载到更多数据，则不可以再请求
                    mLastItemVisibleListener.setEnabled(false);
                    mRequest = false;
                    if (refresh) mRefresh.setRefreshing(false);
                    return;
                }
                // The list is cleared only after a non-empty page has arrived, so a refresh
                // replaces rows only when it has new ones to show.
                if (refresh) mData.clear();
                //若加载到更多数据，当加载到的数据数等于请求的加载数，则可以请求更多数据;否则不需要请求更多数据
                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                mData.addAll(data.getObjects());
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                // Called on both paths. For a load-more it is harmless because no refresh spinner
                // is running.
                mRefresh.setRefreshing(false);
                mRequest = false;
            }
        });
    }

    /**
     * Works like requestData, except that a refresh dropped while another request runs returns
     * without stopping the refresh spinner.
     */
    private synchronized void requestData1(final boolean refresh) {
        if (!mLastItemVisibleListener.isEnabled() && !refresh) return;
        // A second call while a request is in flight returns at once, with no page change and no
        // spinner reset.
        if (mRequest) return;
        mRequest = true;
        if (refresh) {
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }
        //加载更多数据
        mController.get_recommend_packages_by_special(recommend_special_id, mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<RecommendPackages>>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRequest = false;
                //若请求失败，则返回前一页
                mLastItemVisibleListener.previous();
                if (refresh) mRefresh.setRefreshing(false);
            }

            @Override
            public void success(PagedList<RecommendPackages> data) {
                if (data.getObjects() == null || data.getObjects().size() == 0) {
                    //若没有加载到更多数据，则不可以再请求
                    mLastItemVisibleListener.setEnabled(false);
                    mRequest = false;
                    if (refresh) mRefresh.setRefreshing(false);

                    return;
                }
                if (refresh) mData.clear();
                //若加载到更多数据，当加载到的数据数等于请求的加载数，则可以请求更多数据;否则不需要请求更多数据
                mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                mData.addAll(data.getObjects());

                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                mRefresh.setRefreshing(false);
                mRequest = false;

            }
        });
    }

    /**
     * Fills the header from the Intent fields, sets up the list, the adapter, the spacing,
     * load-more and pull-to-refresh. It must finish before the first requestData.
     */
    private void initView() {
        title.setText(special_name);
        View headerView = LayoutInflater.from(this).inflate(R.layout.package_spcail_list_hander, null, false);

        description_txt = (TextView) headerView.findViewById(R.id.description_txt);
        description_img = (ImageView) headerView.findViewById(R.id.description_img);
        // Only type 1 shows the image. Any other value, including the default -1, falls through to
        // the text branch.
        if (description_type == 1) {//1是图片
            description_txt.setVisibility(View.GONE);

            description_img.setVisibility(View.VISIBLE);
            // The image is loaded with thumbOptions, which keeps it cached in memory.
            SolsabexApplication.getImageLoader(PackageSpecailActivity.this).displayImage(description_image_url, description_img, thumbOptions);
        } else {//描述类型是文字
            description_img.setVisibility(View.GONE);
            // A null, empty or whitespace-only description hides the text view too, so the header
            // then shows nothing.
            if (description == null || "".equals(description.trim())) {
                description_txt.setVisibility(View.GONE);
            } else {
                description_txt.setVisibility(View.VISIBLE);
                description_txt.setText(description);
            }
        }

        //下拉刷新时,下拉框框中圈型转动
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1,
                R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4,
                R.mipmap.loading_bee5, R.mipmap.loading_bee6);

        mRecyclerView.setHasFixedSize(false); //如果RecyclerView的Item大小不是固定的，那么这个标志需要设置为false
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        mAdapter = new PackageTypeSpecialAdapter(this, mData, mController);

        mAdapter.setHeaderView(headerView);
        // mAdapter is reassigned here to the instance actually placed on the RecyclerView. The
        // override only calls super.
        mRecyclerView.setAdapter(mAdapter = new PackageTypeSpecialAdapter(this, mData, mController) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }

        });

        /** 增加分隔线 */
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_space);
        // A transparent colour means the decoration adds only item_space of spacing between rows.
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.transparent), spacingInPixels));

        // Fires when the last row becomes visible and asks for the next page. requestData also
        // reads its page number and enabled state.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        // Pull-to-refresh restarts from the first page through the refresh path of requestData.
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        // Attaches the header to the adapter that is installed on the RecyclerView, then redraws
        // so the header shows before any data arrives.
        mAdapter.setHeaderView(headerView);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 is handled. Missing extras default to -1, and a position of -1
        // fails the position >= 0 check below, so nothing changes.
        switch (requestCode) {
            case 1000:
                if (data == null) return;
                int actiontype = data.getIntExtra("actiontype", -1);
                int position = data.getIntExtra("position", -1);
                int status = data.getIntExtra("status", -1);
                if (position >= 0) {
                    //更改列表上按钮的显示
                    mAdapter.changePositionStatus(position, status);
                    // With action 10001, the row's status name and package id are stored in
                    // TaskTableFragment's static fields. The screen then closes with RESULT_OK so
                    // that the caller can read them.
                    if (10001 == actiontype) {
                        //将对应状态的包名赋值，package_id用来向服务器提交数据时使用
                        TaskTableFragment.addName = mAdapter.getPositionStatusName(position);
                        TaskTableFragment.package_id = mAdapter.getRecommendPackageId(position);
                        //关闭当前的界面
                        this.setResult(RESULT_OK);
                        this.finish();
                    }
                }
                break;
        }
    }

    /**
     * Only the back image is routed here, and it closes the screen.
     */
    @OnClick(R.id.back_img)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }
}
