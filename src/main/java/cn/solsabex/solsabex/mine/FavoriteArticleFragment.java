/*
 * Shows the user's favorited articles as a paged list with pull-to-refresh, load-more at the list
 * end, and long-press delete. Every load goes through requestData: a refresh clears the list and
 * starts the listener's page count over, while load-more moves to the next page, and one in-flight
 * flag serializes them. Tapping an article opens ArticleActivity, and its result adjusts that
 * row's like count or, when the favourite was removed there, drops the row. The fragment also
 * registers with TaskManager so that outside updates trigger a full refresh until it is destroyed.
 */
package cn.solsabex.solsabex.mine;

import android.app.Activity;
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
import cn.solsabex.solsabex.discover.ArticleActivity;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.mine.adapter.CollectionAdapter;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ArticleList;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.task.TaskManager;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.fragment_article)
public class FavoriteArticleFragment extends BaseFragment implements TaskManager.OnTaskUpdate{

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.ll_err)
    private LinearLayout mErrorLl;

    private CollectionAdapter mAdapter;
    private List<ArticleList> mData =new ArrayList<ArticleList>();

    /**
     * True while a page request is in flight; it is cleared in every callback branch so later
     * requests are allowed.
     */
    private boolean mRequest;

    /**
     * Row index of the last opened article, read back in onActivityResult to find which item's
     * like count to change.
     */
    private int mClickPosition;

    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    private DiscoverController mController=new DiscoverController();
    /**
     * A page that comes back with exactly this many items is taken to mean more may follow.
     */
    private static final int PAGE_SIZE=10;
    public static final int REQUEST_CODE=10;

    public static FavoriteArticleFragment newInstance(){
        return new FavoriteArticleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unreg in onDestroy so TaskManager never calls onUpdate on a destroyed
        // fragment.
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

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter=new CollectionAdapter(mData){
            @Override
            public void onBindViewHolder(CollectionHolder holder, final int i) {
                super.onBindViewHolder(holder, i);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // i is the position captured at bind time; notifyDataSetChanged after data
                        // changes rebinds rows so these indices stay aligned with mData.
                        mClickPosition=i;
                        ArticleActivity.launchSelf(FavoriteArticleFragment.this,REQUEST_CODE,mData.get(i).getArticle_id());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.app_tip_title);
                        builder.setMessage("是否删除该选中收藏？");
                        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by the bound index i; deleteFavorite only removes the
                                // row locally after the server confirms the delete.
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
        mLastItemVisibleListener= new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                // Load-more requests are ignored by requestData while paging is disabled or
                // another request is running.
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
        // The first load is a refresh, and the spinner is turned on by hand because a refresh
        // started in code does not show it.
        requestData(true);
        mRefresh.setRefreshing(true);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2,
                R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
    }

    private void deleteFavorite(final int position){
        showLoading();
        mController.deleteArticleFavorite(mData.get(position).getArticle_id(), new DataCallback<EmptyResult>(getActivity()) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                // Removal happens only on success, so a failed delete leaves the list unchanged.
                mData.remove(position);
                mAdapter.notifyItemRemoved(position);
                // The full refresh after notifyItemRemoved rebinds the remaining rows, so click
                // handlers get their new positions; for example, after deleting row 2 the old row
                // 3 binds as 2.
                mAdapter.notifyDataSetChanged();
                // An empty list after deletion shows the error or empty view in place of the list.
                if(mData.size()==0){
                    mErrorLl.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        });
    }

    /**
     * Synchronized so the in-flight check and mRequest=true happen as one step against other calls
     * on this fragment.
     */
    private synchronized void requestData(final boolean refresh) {

        // A refresh always proceeds unless a request is running; load-more also needs the listener
        // to be enabled, which a short or null page turns off.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {

            mRequest=true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.requestArticlesFavorite(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<ArticleList>>(getActivity()) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    mRequest=false;
                    // Steps the page count back so that the failed page is the one fetched on the
                    // next load-more.
                    mLastItemVisibleListener.previous();

                    if (refresh) {
                        mRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void success(PagedList<ArticleList> articleListPagedList) {

                    // A null object list stops further load-more but leaves the shown data and the
                    // empty view unchanged.
                    if (articleListPagedList.getObjects() == null) {
                        mLastItemVisibleListener.setEnabled(false);
                        mRequest=false;
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                        }
                    } else {
                        if (refresh) {
                            mData.clear();
                        }
                        // With PAGE_SIZE 10, a page of 10 keeps load-more on, while a page of 7
                        // switches it off because the end was reached.
                        mLastItemVisibleListener.setEnabled(articleListPagedList.getObjects().size() == PAGE_SIZE);
                        mData.addAll(articleListPagedList.getObjects());
                        // The adapter is handed the same list instance; mData is cleared and
                        // refilled in place, never replaced.
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        mRefresh.setRefreshing(false);
                        mRequest=false;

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
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE && resultCode== Activity.RESULT_OK){
            // A missing extra yields -1, meaning the article screen reported no like change.
            int like=data.getIntExtra("like",-1);
            if(like!=-1){
                // 1 adds one like and any other value removes one; for example, a count of 5
                // becomes 6 or 4.
                if(like==1){
                    mData.get(mClickPosition).setLike_count(mData.get(mClickPosition).getLike_count()+1);
                }else {
                    mData.get(mClickPosition).setLike_count(mData.get(mClickPosition).getLike_count()-1);
                }

                mAdapter.notifyDataSetChanged();
            }
            if (data.getBooleanExtra("deleteFavorite", false)) {
                mData.remove(mClickPosition);
                mAdapter.notifyDataSetChanged();
                if (mData.size() == 0) {
                    mErrorLl.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onUpdate() {
        // Any TaskManager update reloads from the first page.
        requestData(true);
    }
}
