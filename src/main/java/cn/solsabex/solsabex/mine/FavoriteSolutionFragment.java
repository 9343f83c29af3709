/*
 * Shows the user's favorited solutions as a paged list with pull-to-refresh and long-press delete,
 * and opens SolutionActivity when a row is tapped. requestData is the single loading path: a
 * refresh restarts the listener's page count and replaces the list, while a non-refresh call moves
 * to the next page and appends, and the mRequest flag keeps only one request in flight. Deletes go
 * to the server first and remove the row locally only on success.
 */
package cn.solsabex.solsabex.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.discover.SolutionActivity;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.mine.adapter.FavoriteSolutionAdapter;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.Solution;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.fragment_solution)
public class FavoriteSolutionFragment extends BaseFragment {

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.ll_err)
    private LinearLayout mErrorLl;

    private FavoriteSolutionAdapter mAdapter;
    private List<Solution> mData=new ArrayList<Solution>();

    private DiscoverController mSolutionController=new DiscoverController();

    private boolean mRequest;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    /**
     * Holds -1 until a row is tapped, then that row's index.
     */
    private int mSelectPosition=-1;


    private static final int PAGE_SIZE=10;

    public static final int REQUEST_CODE=5;

    public static FavoriteSolutionFragment newInstance(){
        return new FavoriteSolutionFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before requestData(true) runs, because requestData reads its enabled state and
        // page number.
        mLastItemVisibleListener=new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };

        mRecyclerView.setHasFixedSize(false);

        final LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.setAdapter(mAdapter=new FavoriteSolutionAdapter(mData){
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
                super.onBindViewHolder(viewHolder, i);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectPosition=i;
                        // A solution id of -1 opens nothing, so such rows are not clickable in
                        // effect.
                        int id = mData.get(mSelectPosition).getSolution_id();

                        if(id!=-1){
                            SolutionActivity.launchSelf(FavoriteSolutionFragment.this,REQUEST_CODE,id);
                        }
                    }
                });
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.app_tip_title);
                        builder.setMessage("是否删除该选中收藏？");
                        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the bind-time index i; rows are rebound after every data
                                // change, so it matches mData.
                                deleteFavorite(i);
                            }
                        });
                        builder.setNegativeButton("取消",null);
                        builder.show();
                        return true;
                    }
                });
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.line)));

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        // Unlike the article list, this first load does not turn the refresh spinner on.
        requestData(true);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2,
                R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
    }

    private void deleteFavorite(final int position){
        showLoading();
        // The solution id is read before the request is sent, so the server is told which favorite
        // to delete even if the list changes before the reply.
        mSolutionController.deleteSolutionFavorite(mData.get(position).getSolution_id(),new DataCallback<EmptyResult>(getActivity()) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                mData.remove(position);
                mAdapter.notifyItemRemoved(position);
                // The full rebind after notifyItemRemoved refreshes the captured positions of the
                // rows below the deleted one.
                mAdapter.notifyDataSetChanged();
                if(mData.size()==0){
                    mErrorLl.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        });
    }

    /**
     * Synchronized so the in-flight check and setting mRequest happen together for calls on this
     * fragment.
     */
    private synchronized void requestData(final boolean refresh) {

        // Refresh ignores the enabled state, but it still waits if a request is running.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {

            mRequest=true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mSolutionController.getTaskSolutionsFavorite(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<Solution>>(getActivity()) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    // The spinner is stopped on any failure, whether the call was a refresh or a
                    // load-more.
                    mRefresh.setRefreshing(false);
                    // Rolls the page count back so that a retry asks for the same page.
                    mLastItemVisibleListener.previous();
                    mRequest=false;
                }

                @Override
                public void success(PagedList<Solution> solutions) {

                    // A null list ends paging without touching the data or the empty view.
                    if (solutions.getObjects() == null) {
                        mLastItemVisibleListener.setEnabled(false);
                        mRequest=false;
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                        }
                    } else {
                        if (refresh) {
                            mData.clear();
                        }
                        // With PAGE_SIZE 10, exactly 10 results leave paging on, while fewer, for
                        // example 4, mean the last page.
                        mLastItemVisibleListener.setEnabled(solutions.getObjects().size() == PAGE_SIZE);
                        mData.addAll(solutions.getObjects());
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        mRefresh.setRefreshing(false);
                        mRequest=false;

                        // The empty view appears only when nothing at all is loaded, not when a
                        // later page is short.
                        if(mData.size()==0){
                            mErrorLl.setVisibility(View.VISIBLE);
                        }else {
                            mErrorLl.setVisibility(View.GONE);

                        }
                    }
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes straight through to the superclass; results from SolutionActivity change nothing
        // in this list.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
