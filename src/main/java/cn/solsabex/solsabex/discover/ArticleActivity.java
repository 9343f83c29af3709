/*
 * Shows one article in a WebView with its favorite and comment counts. The article id arrives in
 * the launching Intent, and requestData loads the detail through DiscoverController at start and
 * on pull-to-refresh, then fills the WebView and counters. Favorite and like toggles call the
 * controller and update the loaded ArticleDetail on success. They record the net change as extras
 * on mResultData, the Intent given to setResult in onCreate. Boolean in-flight flags keep each
 * kind of request from overlapping.
 */
package cn.solsabex.solsabex.discover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ArticleDetail;
import cn.solsabex.solsabex.protocol.response.EmptyResult;

import com.baoyz.widget.PullRefreshLayout;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.HashMap;
import java.util.Map;

@Layout(R.layout.activity_article)
public class ArticleActivity extends BaseActivity {
    /**
     * Request code used when opening CommentActivity from the comment button.
     */
    private static final int REQUEST_CODE = 10;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.wv_content)
    private WebView mContentWv;
    @ViewId(R.id.tv_favorite)
    private TextView mFavoriteTv;
    @ViewId(R.id.tv_comment)
    private TextView mCommentTv;
    private DiscoverController mController = new DiscoverController();
    private int mArticleId;
    private ArticleDetail mArticleDetail;
    /**
     * Set while a favorite add or delete is pending, so further taps are ignored until its success
     * or failure callback clears it.
     */
    private boolean mFavoriteRequest;
    /**
     * Same guard for like and unlike requests.
     */
    private boolean mLikeRequest;
    /**
     * is_like as of the last successful load, used to decide whether the like extra reports a net
     * change.
     */
    private int mChangeLike;
    /**
     * Guards requestData, so a refresh started while a load is pending is skipped.
     */
    private boolean mRequest;
    /**
     * Result Intent whose extras, like and deleteFavorite, describe changes made on this screen.
     */
    private Intent mResultData = new Intent();

    /**
     * Starts the activity from the parent of the given fragment, so the result goes to the parent
     * fragment's onActivityResult. The fragment must have a parent.
     */
    public static void launch(Fragment f, int requestCode, int articleId) {
        Intent intent = new Intent(f.getActivity(), ArticleActivity.class);
        intent.putExtra("articleId", articleId);
        f.getParentFragment().startActivityForResult(intent, requestCode);
    }

    /**
     * Like launch, but the given fragment itself receives the result.
     */
    public static void launchSelf(Fragment f, int requestCode, int articleId) {
        Intent intent = new Intent(f.getActivity(), ArticleActivity.class);
        intent.putExtra("articleId", articleId);
        f.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity act, int requestCode, int articleId) {
        Intent intent = new Intent(act, ArticleActivity.class);
        intent.putExtra("articleId", articleId);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContentWv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContentWv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; clears the WebView cache, disk files included, then releases
        // the view.
        mContentWv.clearCache(true);
        mContentWv.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // A missing extra yields id 0, which is still requested.
        mArticleId = getIntent().getIntExtra("articleId", 0);
        requestData(mArticleId);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(mArticleId);
            }
        });
        // Shows the refresh indicator for the first load; the callbacks in requestData turn it
        // off.
        mRefresh.setRefreshing(true);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        // RESULT_OK is set up front, so even closing with back returns OK with mResultData.
        setResult(RESULT_OK, mResultData);
    }

    @OnClick({R.id.ll_favorite, R.id.ll_comment, R.id.iv_back, R.id.iv_share})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_comment:
                // the article detail is only available once loaded
                if (mArticleDetail != null) {
                    CommentActivity.launch(this, REQUEST_CODE, mArticleDetail.getTitle(), mArticleDetail.getAuthor(), 1, mArticleDetail.getArticle_id());
                }
                break;
            case R.id.ll_favorite:
                requestFavorite();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the like state from the loaded is_like: 0 sends addLike, any other value deleteLike.
     * Nothing happens before the detail loads or while a like request is pending.
     */
    private void requestLike() {
        if (mArticleDetail != null) {
            if (mArticleDetail.getIs_like() == 0) {
                if (!mLikeRequest) {
                    mLikeRequest = true;
                    mController.addLike(2, mArticleId, new DataCallback<EmptyResult>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mLikeRequest = false;
                        }

                        @Override
                        public void success(EmptyResult data) {
                            mArticleDetail.setIs_like(1);
                            mLikeRequest = false;
                            // Records only the net change against the loaded value. E.g. loaded
                            // is_like 0 and a like succeeds, so like=1 is stored; a later unlike
                            // brings it back to 0 and removes the extra.
                            if (mChangeLike != mArticleDetail.getIs_like()) {
                                mResultData.putExtra("like", 1);
                            } else {
                                mResultData.removeExtra("like");
                            }
                        }
                    });
                }
            } else {
                if (!mLikeRequest) {
                    mLikeRequest = true;
                    mController.deleteLike(2, mArticleId, new DataCallback<EmptyResult>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            mLikeRequest = false;
                        }

                        @Override
                        public void success(EmptyResult data) {
                            mArticleDetail.setIs_like(0);
                            mLikeRequest = false;
                            // Mirror of the like case: loaded 1 and an unlike succeeds gives
                            // like=0; liking again removes the extra.
                            if (mChangeLike != mArticleDetail.getIs_like()) {
                                mResultData.putExtra("like", 0);
                            } else {
                                mResultData.removeExtra("like");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Toggles favorite from the loaded is_favorite (0 adds, any other value deletes), with a
     * showAppMsg message for each outcome. Ignored before the load or while a favorite request is
     * pending.
     */
    private void requestFavorite() {
        if (mArticleDetail != null) {
            if (mArticleDetail.getIs_favorite() == 0) {
                if (!mFavoriteRequest) {
                    mFavoriteRequest = true;
                    mController.addArticleFavorite(mArticleId, new DataCallback<EmptyResult>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            showAppMsg("收藏失败");
                            mFavoriteRequest = false;
                        }

                        @Override
                        public void success(EmptyResult data) {
                            showAppMsg("收藏成功");
                            mArticleDetail.setIs_favorite(1);
                            mFavoriteRequest = false;
                            // A completed add cancels any earlier deleteFavorite mark, so the
                            // caller sees only the net state.
                            mResultData.removeExtra("deleteFavorite");
                            // Count and icon are updated locally rather than reloaded; e.g. 12
                            // becomes 13 and ic_collect_yes is shown.
                            mArticleDetail.setFavorite_count(mArticleDetail.getFavorite_count() + 1);
                            mFavoriteTv.setText(String.valueOf(mArticleDetail.getFavorite_count()));
                            mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect_yes, 0, 0, 0);
                        }
                    });
                }
            } else {
                if (!mFavoriteRequest) {
                    mFavoriteRequest = true;
                    mController.deleteArticleFavorite(mArticleId, new DataCallback<EmptyResult>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            showAppMsg("取消收藏失败");
                            mFavoriteRequest = false;
                        }

                        @Override
                        public void success(EmptyResult data) {
                            showAppMsg("取消收藏成功");
                            mArticleDetail.setIs_favorite(0);
                            mFavoriteRequest = false;
                            // Flags the removal for the caller; e.g. a count of 13 drops to 12 and
                            // ic_collect returns.
                            mResultData.putExtra("deleteFavorite", true);
                            mArticleDetail.setFavorite_count(mArticleDetail.getFavorite_count() - 1);
                            mFavoriteTv.setText(String.valueOf(mArticleDetail.getFavorite_count()));
                            mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect, 0, 0, 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the article detail only when no load is pending; both outcomes clear the refresh
     * indicator.
     */
    private void requestData(int articleId) {
        if (!mRequest) {
            mRequest = true;
            mController.requestArticleDetail(articleId, new DataCallback<ArticleDetail>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    mRequest = false;
                    mRefresh.setRefreshing(false);
                }

                @Override
                public void success(final ArticleDetail articleDetail) {
                    mArticleDetail = articleDetail;
                    // Each successful load resets the like baseline, while extras already placed
                    // on mResultData stay.
                    mChangeLike = articleDetail.getIs_like();
                    mRequest = false;
                    mRefresh.setRefreshing(false);
                    // The WebView is configured on each load, and the page is then fetched with
                    // app-version and app-id headers at the address from the detail.
                    mContentWv.getSettings().setJavaScriptEnabled(true);
                    mContentWv.setWebChromeClient(new WebChromeClient());
                    Map<String, String> head = new HashMap<String, String>();
                    head.put("app-version", AppUtil.getVersionName(ArticleActivity.this));
                    head.put("app-id", "2");
                    mContentWv.loadUrl(articleDetail.getContent_url(), head);
                    // Only is_favorite 1 shows ic_collect_yes; any other value shows ic_collect.
                    if (mArticleDetail.getIs_favorite() == 1) {
                        mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect_yes, 0, 0, 0);
                    } else {
                        mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect, 0, 0, 0);
                    }
                    mFavoriteTv.setText(String.valueOf(mArticleDetail.getFavorite_count()));
                    mCommentTv.setText(String.valueOf(mArticleDetail.getComment_count()));
                }
            });
        }
    }

}
