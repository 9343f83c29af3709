/*
 * Shows a paged list of articles with pull-to-refresh and loading of further pages when the last
 * row scrolls into view. Both paths go through requestData. A refresh replaces the list from the
 * first page, while loading more appends the next page. The paging listener and the mRequest flag
 * together decide whether a request may start. Tapping a row opens ArticleActivity for a result,
 * and the returned like extra adjusts that row's like count. A TaskManager update also triggers a
 * refresh.
 */
package cn.solsabex.solsabex.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.discover.adapter.ArticleAdapter;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ArticleList;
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
public class ArticleFragment extends BaseFragment implements TaskManager.OnTaskUpdate {


    /**
     * Passed to ArticleActivity.launchSelf and checked in onActivityResult, so like counts change
     * only on results coming back from that launch.
     */
    public static final int REQUEST_CODE = 10;

    /**
     * Items requested per page; a response with exactly this many items keeps load-more enabled.
     */
    private static final int PAGE_SIZE = 10;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    private ArticleAdapter mAdapter;

    private List<ArticleList> mData = new ArrayList<>();

    private DiscoverController mController = new DiscoverController();

    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    /**
     * True while a page request is outstanding; requestData refuses to start another until success
     * or failure resets it.
     */
    private boolean mRequest;

    /**
     * Adapter index of the last tapped row, read back in onActivityResult to find which article's
     * like count to change.
     */
    private int mClickPosition;

    public static ArticleFragment newInstance() {
        return new ArticleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unreg in onDestroy, so the manager can deliver onUpdate, and with it a
        // refresh, for as long as the fragment exists.
        TaskManager.getTask().reg(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getTask().unreg(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the shared mData list, so appending to mData and notifying is enough
        // to show a new page.
        mRecyclerView.setAdapter(mAdapter = new ArticleAdapter(mData) {
            public void onBindViewHolder(final ArticleHolder holder, final int i) {
                super.onBindViewHolder(holder, i);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The bound position is stored before launching, because the result
                        // arrives later in onActivityResult with no row index.
                        mClickPosition = i;
                        ArticleActivity.launchSelf(ArticleFragment.this, REQUEST_CODE, ArticleFragment.this.mData.get(i).getArticle_id());
                    }
                });
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(), getResources().getColor(R.color.line)));

        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                // Fires whenever the last row becomes visible; requestData ignores it while paging
                // is disabled or a request is pending.
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                requestData(true);
            }
        });
        // The first load uses the refresh path, and the spinner is started here because no pull
        // gesture started it.
        requestData(true);
        mRefresh.setRefreshing(true);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee,
                R.mipmap.loading_bee1,
                R.mipmap.loading_bee2,
                R.mipmap.loading_bee3,
                R.mipmap.loading_bee4,
                R.mipmap.loading_bee5,
                R.mipmap.loading_bee6);
    }


    /**
     * Refresh resets the page counter with clear(), and load-more advances it with next(), before
     * the current page number is requested. On failure previous() undoes that step, so the same
     * page is asked for again next time.
     */
    private synchronized void requestData(final boolean refresh) {
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.requestArticles(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<ArticleList>>(getActivity()) {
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
                public void success(PagedList<ArticleList> articleListPagedList) {
                    // A null object list turns paging off and leaves the current items unchanged.
                    if (articleListPagedList.getObjects() == null) {
                        mLastItemVisibleListener.setEnabled(false);
                        mRequest = false;
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                        }
                    } else {
                        if (refresh) {
                            // The list is cleared only after the new page arrives, so a failed
                            // refresh keeps the old articles on screen.
                            mData.clear();
                        }
                        // A full page means more may follow: 10 items keep load-more on, while 7
                        // turn it off, so further scrolling sends nothing.
                        mLastItemVisibleListener.setEnabled(articleListPagedList.getObjects().size() == PAGE_SIZE);
                        mData.addAll(articleListPagedList.getObjects());
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        mRefresh.setRefreshing(false);
                        mRequest = false;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A value of 1 adds a like, and any other value except -1 removes one. -1, which is
            // also the default when the extra is missing, changes nothing. For example, a count of
            // 5 becomes 6 for 1 and 4 for 0.
            int like = data.getIntExtra("like", -1);
            if (like != -1) {
                if (like == 1) {
                    mData.get(mClickPosition).setLike_count(mData.get(mClickPosition).getLike_count() + 1);
                } else {
                    mData.get(mClickPosition).setLike_count(mData.get(mClickPosition).getLike_count() - 1);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUpdate() {
        // A task update reloads the list from the first page.
        requestData(true);
    }
}
