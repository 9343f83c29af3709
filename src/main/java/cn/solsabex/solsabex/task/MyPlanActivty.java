/*
 * Shows the user's packages in a paged, pull-to-refresh list, with a text shown when the list is
 * empty. onCreate sets up the toolbar, the list and its last-item listener, then loads the first
 * page with getSourceItemList(true). Scrolling to the end loads the next page, and pulling down
 * reloads from the first page. mData is shared with MyPlanAdapter, while mRequest and the
 * page-number listener allow only one load at a time and decide whether more pages are fetched.
 * Each request shows a loading indicator, which every callback path hides.
 */
package cn.solsabex.solsabex.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.MyUserPackage;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.reward.adapter.MyPlanAdapter;
import cn.solsabex.solsabex.task.controller.TaskController;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**我的计划
 */
@Layout(R.layout.my_plan_acitivty)
public class MyPlanActivty extends ToolbarActivity {

    /**
     * A page of exactly 20 items keeps paging on; fewer items turn it off.
     */
    private static final int PAGE_SIZE = 20;
    @ViewId(R.id.no_plan_txt)
    private TextView no_plan_txt;
    private String taskname = "";
    private int recommend_task_id;
    private TaskController mController = new TaskController();
    private List<MyUserPackage> mData = new ArrayList<>();
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    private MyPlanAdapter mMyPlanAdapter;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * Guards against overlapping requests; it is set when a load starts and cleared in every
     * callback branch.
     */
    private boolean mRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "03-06";
        mToolbar.setTitle("资源列表");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onToolbarNavigationClick may handle the back arrow itself; the screen finishes
                // only when it returns false.
                if(!onToolbarNavigationClick()){
                    finish();
                }
            }
        });

        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mMyPlanAdapter = new MyPlanAdapter(this,mData){
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));


        // Must be assigned before the getSourceItemList call at the end of onCreate, because that
        // method reads it at once.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                getSourceItemList(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
       mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSourceItemList(true);
            }
        });
        // The first load runs after both listeners are in place and resets the page counter.
        getSourceItemList(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts this screen with an isBaby boolean stored as an intent extra.
     */
    public static void launch(Context c, boolean isBaby){
        Intent intent = new Intent(c, MyPlanActivty.class);
        intent.putExtra("isBaby", isBaby);
        c.startActivity(intent);
    }

    /**
     * Fetches a page of user packages for the current page number. A refresh runs even when paging
     * is disabled, but no request starts while one is pending. A refresh resets the page counter,
     * and a scroll advances it first.
     */
    private void getSourceItemList(final boolean refresh) {

        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            showLoading();
                mController.get_user_packages(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<MyUserPackage>>(this) {

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        mRequest = false;
                        // Rolls the page counter back so the failed page is retried on the next
                        // scroll.
                        mLastItemVisibleListener.previous();
                        if(refresh) {
                            mRefresh.setRefreshing(false);
                        }
                        hideLoading();
                    }

                    @Override
                    public void success(PagedList<MyUserPackage> data) {
                        // An empty page leaves paging enabled; a refresh clears mData, so the
                        // empty-state text shows.
                        if (data.getObjects() == null || data.getObjects().size() == 0) {
                            mRequest = false;
                            if (refresh) {
                                mRefresh.setRefreshing(false);
                                mData.clear();
                                // The adapter is told about the cleared list only on a refresh; an
                                // empty later page leaves the shown rows unchanged.
                                mMyPlanAdapter.setData(mData);
                                mMyPlanAdapter.notifyDataSetChanged();
                            }
                            if(mData.size() <= 0){
                                no_plan_txt.setVisibility(View.VISIBLE);
                            }else {
                                no_plan_txt.setVisibility(View.GONE);
                            }
                            hideLoading();
                            return;
                        }
                        if (refresh) {
                            mData.clear();
                        }
                        mData.addAll(data.getObjects());
                        if(mData.size() <= 0){
                            no_plan_txt.setVisibility(View.VISIBLE);
                        }else {
                            no_plan_txt.setVisibility(View.GONE);
                        }
                        // Only a non-empty page decides whether paging continues: for example, 20
                        // items keep it on and 12 turn it off.
                        mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                        mMyPlanAdapter.setData(mData);
                        mMyPlanAdapter.notifyDataSetChanged();
                        // Stopping the spinner here also covers loads that were started by
                        // scrolling.
                        mRefresh.setRefreshing(false);
                        mRequest = false;
                        hideLoading();
                    }
                });
        }
    }


}
