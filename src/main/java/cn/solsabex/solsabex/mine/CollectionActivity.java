/*
 * Shows the user's favorited articles in a paged, pull-to-refresh list and lets the user
 * unfavorite entries. Pages come from DiscoverController.requestArticlesFavorite through
 * requestData. A fetch starts from the first load in onCreate, from a pull, or from scrolling to
 * the last item, and the page listener and the mRequest flag decide whether it may run. mData is
 * the list shared with CollectionAdapter, so each change here is followed by notifyDataSetChanged.
 * A row is removed after a confirmed long-press unfavorite succeeds on the server, or when the
 * article screen opened by a tap reports the favorite was deleted.
 */
package cn.solsabex.solsabex.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.discover.ArticleActivity;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.mine.adapter.CollectionAdapter;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ArticleList;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Layout(R.layout.activity_collection)
public class CollectionActivity extends ToolbarActivity {

    /**
     * Items requested per page; a response with exactly this many items keeps load-more enabled,
     * and fewer ends paging.
     */
    private final static int PAGE_SIZE = 10;
    private final static int REQUEST_CODE = 10;

    List<ArticleList> mData = new ArrayList<>();
    private CollectionAdapter mAdapter;
    private DiscoverController mController = new DiscoverController();
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a page request is in flight; requestData refuses to start another until a
     * callback clears it.
     */
    private boolean mRequest;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.ll_err)
    private LinearLayout mErrLl;
    @ViewId(R.id.tv_err)
    private TextView mErrTv;
    /**
     * Position of the last tapped or long-pressed row, read later by the delete callback and
     * onActivityResult to know which entry to remove; -1 until a row is touched.
     */
    private int mClickPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Anonymous subclass adds click handlers on top of the base binding; they are set again on
        // every bind so the captured position matches the row currently shown.
        mRecyclerView.setAdapter(mAdapter = new CollectionAdapter(mData) {
            @Override
            public void onBindViewHolder(final CollectionHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickPosition = position;
                        ArticleActivity.launch(CollectionActivity.this, REQUEST_CODE, mData.get(position).getArticle_id());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mClickPosition = position;
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);
                        builder.setTitle(R.string.app_tip_title);
                        builder.setMessage("是否取消收藏");
                        builder.setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading();
                                // Unfavorite on the server first; the local list only changes in
                                // success, so a failure leaves the row in place and just shows a
                                // toast.
                                mController.deleteArticleFavorite(mData.get(position).getArticle_id(), new DataCallback<EmptyResult>(CollectionActivity.this) {
                                    @Override
                                    public void failure(ProtocolCallback.ProtocolError error) {
                                        super.failure(error);
                                        Toast.makeText(SolsabexApplication.getApp(), "取消收藏失败", Toast.LENGTH_SHORT).show();
                                        hideLoading();
                                    }

                                    @Override
                                    public void success(EmptyResult data) {
                                        // Removes the entry at the last recorded click position,
                                        // then rebinds the whole list; when it empties, the error
                                        // panel doubles as the empty-state message.
                                        mData.remove(mClickPosition);
                                        mAdapter.notifyDataSetChanged();
                                        if (mData.size() == 0) {
                                            mErrLl.setVisibility(View.VISIBLE);
                                        }
                                        mErrTv.setText("我就这么吝啬一点爱都不给你");
                                        hideLoading();
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("暂不处理", null);
                        builder.show();
                        return true;
                    }
                });
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));
        // Reaching the last item asks for the next page; requestData ignores this while paging is
        // disabled or a request is running.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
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
        // Initial load; the spinner is switched on by hand since no pull gesture started it.
        requestData(true);
        mRefresh.setRefreshing(true);
    }

    /**
     * Fetches one page, either from the start (refresh) or the next one; synchronized plus
     * mRequest keep repeated scroll events from starting overlapping requests.
     */
    private synchronized void requestData(final boolean refresh) {
        // Runs only if a refresh is asked for or load-more is still enabled, and never while
        // another request is pending.
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !this.mRequest) {
            this.mRequest = true;
            // clear() resets the listener's page state for a refresh and next() steps it forward
            // for load-more; getPageNumber below then supplies the page to request.
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.requestArticlesFavorite(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<ArticleList>>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    mRequest = false;
                    // Undo the page step so the same page is asked for next time; only a failed
                    // refresh shows the error panel with the server message, while a failed
                    // load-more stays silent.
                    mLastItemVisibleListener.previous();
                    if (refresh) {
                        mRefresh.setRefreshing(false);
                        mErrLl.setVisibility(View.VISIBLE);
                        mErrTv.setText(error.msg);
                    }
                }

                @Override
                public void success(PagedList<ArticleList> data) {
                    // A null or empty page ends paging; on a refresh it also means there are no
                    // favorites, so the empty message is shown.
                    if (data.getObjects() == null || data.getObjects().size() == 0) {
                        mLastItemVisibleListener.setEnabled(false);
                        mRequest = false;
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                            mErrLl.setVisibility(View.VISIBLE);
                            mErrTv.setText("我就这么吝啬一点爱都不给你");
                        }
                        return;
                    }
                    mErrLl.setVisibility(View.GONE);
                    if (refresh) {
                        mData.clear();
                    }
                    // Keep paging only after a full page: 10 of 10 items enables the next scroll
                    // load, while 7 items disables it.
                    mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                    mData.addAll(data.getObjects());
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    mRefresh.setRefreshing(false);
                    mRequest = false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The article screen signals an unfavorite with a true deleteFavorite extra; the row
        // removed is the one tapped to open it.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data.getBooleanExtra("deleteFavorite", false)) {
            mData.remove(mClickPosition);
            mAdapter.notifyDataSetChanged();
            if (mData.size() == 0) {
                mErrLl.setVisibility(View.VISIBLE);
                mErrTv.setText("我就这么吝啬一点爱都不给你");
            }
        }
    }
}
