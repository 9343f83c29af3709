/*
 * Shows the user's activities as a paged list, loading PAGE_SIZE rows at a time through
 * TaskController. requestData(true) runs on create and on pull-to-refresh and starts paging over,
 * while requestData(false) runs when the last row becomes visible and asks for the next page.
 * mRequest keeps at most one request in flight. The paging listener's enabled flag stops further
 * scroll loads once a page comes back short or empty. Tapping a row opens its homepage URL in an
 * HTML5 screen.
 */
package cn.solsabex.solsabex.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ActivityMy;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.task.adapter.MyActivityAdapter;
import cn.solsabex.solsabex.task.controller.TaskController;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.my_activity_acitivty)
public class MyActivityActivty extends ToolbarActivity
{
    /**
     * A page holding exactly this many rows keeps paging on; any fewer means the end was reached.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Backing list shared with the adapter. It is cleared only on refresh and grows with each
     * further page.
     */
    private List<ActivityMy> mData = new ArrayList<>();
    private TaskController mController = new TaskController();
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    private MyActivityAdapter mAdapter;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    private boolean mRequest;// 是否请求网络中
    @ViewId(R.id.no_plan_txt)
    TextView no_plan_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initView must run first, because requestData reads mLastItemVisibleListener and initView
        // creates it.
        initView();
        requestData(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private synchronized void requestData(final boolean refresh)
    {
        // Loads only when paging is enabled or a refresh is forced, and never while another
        // request is pending. A skipped call is dropped, not queued.
        if (mLastItemVisibleListener.isEnabled() || refresh)
        {
            if (!mRequest)
            {
                mRequest = true;
                // A refresh clears the listener's paging, and a scroll load moves it to the next
                // page before the request is sent; the failure branch moves it back.
                if (refresh)
                {
                    mLastItemVisibleListener.clear();
                }
                else
                {
                    mLastItemVisibleListener.next();
                }

                mController.getMyActivity(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<ActivityMy>>(this)
                {
                    @Override
                    public void success(PagedList<ActivityMy> data)
                    {
                        // An empty or null page turns paging off. A refresh that returns nothing
                        // clears the old rows; with none, no_plan_txt is shown.
                        if (data.getObjects() != null && data.getObjects().size() != 0)
                        {

                            if (refresh)
                            {
                                mData.clear();
                            }
                            // With PAGE_SIZE 20, a page of 20 rows leaves paging on and a page of
                            // 13 turns it off.
                            mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                            mData.addAll(data.getObjects());
                            // mData cannot be empty here because rows were just added, so this
                            // branch always hides no_plan_txt.
                            if (mData.size() <= 0)
                            {
                                no_plan_txt.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                no_plan_txt.setVisibility(View.GONE);
                            }

                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            mRefresh.setRefreshing(false);
                            mRequest = false;
                        }
                        else
                        {

                            mLastItemVisibleListener.setEnabled(false);
                            mRequest = false;
                            if (refresh)
                            {
                                mRefresh.setRefreshing(false);
                                mData.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            // A scroll load that returns nothing keeps the rows already shown; the
                            // empty hint appears only when none exist.
                            if (mData.size() <= 0)
                            {
                                no_plan_txt.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error)
                    {
                        super.failure(error);
                        mRequest = false;
                        // Rolls back the page number. A refresh that cleared the listener and then
                        // fails returns to the page of the rows still shown.
                        mLastItemVisibleListener.previous();
                        if (refresh)
                        {
                            mRefresh.setRefreshing(false);
                        }
                    }
                });
            }
        }

    }

    private void initView()
    {
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4,
                R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Anonymous subclass that adds a row click on top of the adapter's own binding.
        mAdapter = new MyActivityAdapter(this, mData)
        {
            @Override
            public void onBindViewHolder(final MyActivityAdapter.MyActivityHolder viewHolder, final int position)
            {
                super.onBindViewHolder(viewHolder, position);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(MyActivityActivty.this, Html5ActivityActivity.class);

                        // Reads the row from mData at the position captured when the row was
                        // bound, and passes isshow and is_share as false.
                        intent.putExtra("url", MyActivityActivty.this.mData.get(position).getHomepage_url());
                        intent.putExtra("activity_id", MyActivityActivty.this.mData.get(position).getActivity_id());
                        intent.putExtra("isshow", false);
                        intent.putExtra("is_share", false);
                        // PAGE_ID is inherited. When it holds any non-empty value, the next screen
                        // gets the fixed id 07-02 rather than that value.
                        if (PAGE_ID != null && !"".equals(PAGE_ID))
                        {
                            intent.putExtra("PAGE_ID", "07-02");
                        }
                        startActivity(intent);
                    }
                });
            }

        };
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy)
            {
                // Reaching the end asks for the next page; requestData ignores the call while
                // paging is disabled or a request is pending.
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                requestData(true);
            }
        });
    }

    private List<ActivityMy> getDateMessage()
    {
        List<ActivityMy> data = new ArrayList<>();
        for (int i = 0; i < 10; i++)
        {
            ActivityMy mm = new ActivityMy();
            mm.setActivity_id(i + 151);
            mm.setName("afda" + i);
            mm.setIcon_url("http://img5.imgtn.bdimg.com/it/u=1267068172,22784953&fm=21&gp=0.jpg");
            mm.setShare_url("https://www.pgyer.com/");
            mm.setStatus(1);
            mm.setHomepage_url("https://www.pgyer.com/");
            mm.setIs_join(1);
            mm.setMember_url("https://www.pgyer.com/");
            data.add(mm);
        }

        return data;
    }
}
