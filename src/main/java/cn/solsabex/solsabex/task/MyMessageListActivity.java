/*
 * Shows the member's messages in a paged, pull-to-refresh list and opens a detail screen when a
 * row is tapped. onCreate builds the views in initView and then loads the first page with
 * requestData(true). Reaching the last visible item calls requestData(false) for the next page,
 * and pulling down calls requestData(true) again. All three paths share mData, which the adapter
 * renders, and the mRequest flag, which blocks overlapping loads. The page-number listener's
 * counter and enabled flag decide whether further pages are fetched.
 */
package cn.solsabex.solsabex.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.MemberMessage;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.task.adapter.MessageAdapter;
import cn.solsabex.solsabex.task.controller.TaskController;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_mymessage_list)
public class MyMessageListActivity extends ToolbarActivity {
    /**
     * Backing list shared with the adapter: a refresh clears it and later pages are appended, so a
     * row position indexes straight into it.
     */
    private List<MemberMessage> mData = new ArrayList<>();
    private MessageAdapter mAdapter;
    /**
     * True while a request is in flight; it is set before the call and reset in each callback
     * branch, so a scroll or pull during a load is ignored.
     */
    private boolean mRequest;
    /**
     * A page holding exactly this many items keeps paging enabled; a shorter page marks the end of
     * the list.
     */
    private static final int PAGE_SIZE = 20;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.no_play_img)
    private ImageView no_play_img;

    private TaskController mController = new TaskController();
    /**
     * Tracks the current page number and whether more pages may be requested; it is created in
     * initView and is null until then.
     */
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it builds mLastItemVisibleListener, which requestData
        // reads immediately.
        initView();
        requestData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * A refresh is allowed even when paging is disabled, but no request starts while another is
     * pending. A refresh resets the page counter with clear(); otherwise next() advances it before
     * the page number is read for the request.
     */
    private synchronized void requestData(final boolean refresh) {
        if ((mLastItemVisibleListener.isEnabled() || refresh)  && !mRequest) {
            mRequest = true;

            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.getMemberMessages(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<MemberMessage>>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    mRequest = false;
                    // Steps the page counter back so the same page is requested again on the next
                    // scroll after a failed load.
                    mLastItemVisibleListener.previous();
                    if(refresh) {
                        mRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void success(PagedList<MemberMessage> data) {
                    // A null or empty page ends paging. On a refresh it also empties mData, so the
                    // empty-state image shows; on a later page the rows already loaded stay and
                    // the image remains hidden.
                    if (data.getObjects() == null || data.getObjects().size() == 0) {
                        mLastItemVisibleListener.setEnabled(false);
                        mRequest = false;
                        if (refresh) {
                            mData.clear();
                            mRefresh.setRefreshing(false);
                        }
                        if(mData.size() <= 0){
                            no_play_img.setVisibility(View.VISIBLE);
                        }else{
                            no_play_img.setVisibility(View.GONE);
                        }
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (refresh) {
                        mData.clear();
                    }
                    // Example: with PAGE_SIZE 20, a page of 20 items keeps loading on scroll,
                    // while a page of 7 stops it.
                    mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                    mData.addAll(data.getObjects());
                    if(mData.size() <= 0){
                        no_play_img.setVisibility(View.VISIBLE);
                    }else{
                        no_play_img.setVisibility(View.GONE);
                    }
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    // The spinner is stopped on every non-empty success, whether the load came
                    // from a pull or from a scroll.
                    mRefresh.setRefreshing(false);
                    mRequest = false;
                }
            });

        }
    }

    private void initView() {
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The anonymous adapter subclass attaches a click handler to each row as it is bound.
        mRecyclerView.setAdapter(mAdapter = new MessageAdapter(this,mData){
            @Override
            public void onBindViewHolder(MyMessageHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the message as read locally and redraws the list, then opens the
                        // detail screen with the message id under the key message_id.
                        mData.get(position).setIs_read(1);
                        mAdapter.notifyDataSetChanged();
                        Intent intent = new Intent(MyMessageListActivity.this,MessageDetailActivity.class);
                        intent.putExtra("message_id",mData.get(position).getMessage_id());
                        startActivity(intent);
                    }
                });
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));

        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last item becomes visible; requestData drops the call if paging
                // is disabled or a load is pending.
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
    }

    /**
     * Builds ten sample messages, all marked read, with ids 112 to 121 and stamped with the
     * current time.
     */
    private List<MemberMessage> getDateMessage(){
        List<MemberMessage> data = new ArrayList<>();
        for(int i = 0 ; i < 10 ; i++){
            MemberMessage mm = new MemberMessage();
            mm.setIs_read(1);
            mm.setCreate_date(System.currentTimeMillis());
            mm.setMessage_id(i+112);
            mm.setTitle("夺夺枯" + i);
            mm.setMessage_type(1);
            data.add(mm);
        }
        return data;
    }

}
