/*
 * Shows one solution's detail: it reads the id from the launching Intent, fetches the detail
 * through DiscoverController, loads the detail's content URL into a WebView with app version and
 * id headers, and fills the favorite and comment counters. The favorite toggle sends an add or a
 * delete depending on the cached mDetail flag, and on success it updates the counter locally
 * instead of refetching. mRequest and mFavoriteRequest block overlapping requests, and both are
 * cleared in success and failure so later pulls and taps work again. The activity forwards its
 * lifecycle to the WebView and destroys the WebView last.
 */
package cn.solsabex.solsabex.discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.SolutionDetail;

import com.baoyz.widget.PullRefreshLayout;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.HashMap;
import java.util.Map;

@Layout(R.layout.activity_solution)
public class SolutionActivity extends BaseActivity {
    /**
     * Request code handed to CommentActivity.launch when the comment row is tapped.
     */
    private static final int REQUEST_CODE = 10;

    @ViewId(R.id.wv_content)
    private WebView mContentWv;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.tv_favorite)
    private TextView mFavoriteTv;
    @ViewId(R.id.tv_comment)
    private TextView mCommentTv;

    /**
     * Falls back to 0 when the Intent carries no "solutionId" extra; the same id drives both the
     * detail request and the favorite requests.
     */
    private int mSolutionId;
    DiscoverController mController = new DiscoverController();
    /**
     * True while a detail request is in flight; requestData does nothing until a callback clears
     * it, so pulling to refresh during the first load sends no second request.
     */
    private boolean mRequest;
    /**
     * Same guard for favorite add and delete, so a double tap sends only one request.
     */
    private boolean mFavoriteRequest;
    /**
     * Null until the first detail load succeeds; comment and favorite taps are ignored while it is
     * null.
     */
    private SolutionDetail mDetail;
    private boolean mIsAddImg;

    /**
     * Starts the activity through the parent of the given fragment, so the result goes to the
     * parent's onActivityResult; the fragment must be nested, otherwise getParentFragment()
     * returns null.
     */
    public static void launch(Fragment fragment, int requestCode, int solutionId) {
        Intent intent = new Intent(fragment.getActivity(), SolutionActivity.class);
        intent.putExtra("solutionId", solutionId);
        fragment.getParentFragment().startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike launch, the result returns to the given fragment itself; SolutionFragment uses this
     * with its own REQUEST_CODE.
     */
    public static void launchSelf(Fragment fragment, int requestCode, int solutionId) {
        Intent intent = new Intent(fragment.getActivity(), SolutionActivity.class);
        intent.putExtra("solutionId", solutionId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep the theme's
        // status bar color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        mSolutionId = getIntent().getIntExtra("solutionId", 0);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(mSolutionId);
            }
        });

        // The refresh listener fires only on a user pull, so the first load is started here with
        // the spinner shown by hand.
        mRefresh.setRefreshing(true);
        requestData(mSolutionId);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);

        // Links tapped inside the page reload in this WebView with the app headers; returning true
        // tells the WebView that this code has handled the navigation itself.
        mContentWv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> head = new HashMap<>();
                head.put("App-Version", AppUtil.getVersionName(SolutionActivity.this));
                head.put("App-Id", "2");

                view.loadUrl(url, head);
                mIsAddImg = false;

                return true;
            }
        });
    }

    /**
     * Comment and favorite taps do nothing until the detail has loaded.
     */
    @OnClick({R.id.iv_back, R.id.ll_comment, R.id.ll_share, R.id.ll_favorite})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_favorite:
                requestFavorite();
                break;
            case R.id.ll_comment:
                if (mDetail != null) {
                    CommentActivity.launch(this, REQUEST_CODE, mDetail.getTitle(), mDetail.getAuthor(), 2, mDetail.getSolution_id());
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Picks the request from the cached is_favorite flag: 0 sends an add, and any other value
     * sends a delete. On success the flag, count and icon change locally. For example, a count of
     * 5 with flag 0 becomes 6 with the filled icon, and a delete reverses this. On failure only
     * the guard is cleared, so the user can tap again.
     */
    private void requestFavorite() {
        if (mDetail != null) {
            if (mDetail.getIs_favorite() == 0) {
                if (!mFavoriteRequest) {
                    mFavoriteRequest = true;
                    mController.addTaskSolutionFavorite(mSolutionId, new DataCallback<EmptyResult>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            showAppMsg("收藏失败");
                            mFavoriteRequest = false;
                        }

                        @Override
                        public void success(EmptyResult data) {
                            showAppMsg("收藏成功");
                            mDetail.setIs_favorite(1);
                            mFavoriteRequest = false;
                            // Local arithmetic only; the next detail refresh replaces it with the
                            // server's count.
                            mDetail.setFavorite_count(mDetail.getFavorite_count() + 1);
                            mFavoriteTv.setText(String.valueOf(mDetail.getFavorite_count()));
                            mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect_yes, 0, 0, 0);
                        }
                    });
                }
            } else {
                if (!mFavoriteRequest) {
                    mFavoriteRequest = true;
                    mController.deleteSolutionFavorite(mSolutionId, new DataCallback<EmptyResult>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            showAppMsg("取消收藏失败");
                            mFavoriteRequest = false;
                        }

                        @Override
                        public void success(EmptyResult data) {
                            showAppMsg("取消收藏成功");
                            mDetail.setIs_favorite(0);
                            mFavoriteRequest = false;
                            mDetail.setFavorite_count(mDetail.getFavorite_count() - 1);
                            mFavoriteTv.setText(String.valueOf(mDetail.getFavorite_count()));
                            mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect, 0, 0, 0);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes the WebView's processing together with the activity.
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
        // clearCache(true) also removes the cached files on disk; destroy() comes last because the
        // WebView can't be used after it.
        mContentWv.clearCache(true);
        mContentWv.destroy();
    }

    private void requestData(int solutionId) {
        // Reset even when a request is already pending and this call is skipped.
        mIsAddImg = false;

        if(!mRequest){
            mRequest = true;
            mController.requestSolutionDetail(solutionId, new DataCallback<SolutionDetail>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    mRequest = false;
                    mRefresh.setRefreshing(false);
                }

                @Override
                public void success(final SolutionDetail detail) {
                    // Replaces any local favorite changes with the server's values.
                    mDetail = detail;
                    mRequest = false;
                    mRefresh.setRefreshing(false);
                    // JavaScript and the chrome client are set again on each successful load;
                    // setting them twice has no extra effect.
                    mContentWv.getSettings().setJavaScriptEnabled(true);

                    mContentWv.setWebChromeClient(new WebChromeClient());

                    Map<String, String> head = new HashMap<>();
                    head.put("app-version", AppUtil.getVersionName(SolutionActivity.this));
                    head.put("app-id", "2");
                    // These headers cover this top-level load only; links tapped later get their
                    // headers from the WebViewClient set in onCreate.
                    mContentWv.loadUrl(detail.getContent_url(), head);

                    // The icon and both counters are rebuilt from the fresh detail on each load.
                    if (mDetail.getIs_favorite() == 1) {
                        mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect_yes, 0, 0, 0);
                    } else {
                        mFavoriteTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collect, 0, 0, 0);
                    }
                    mFavoriteTv.setText(String.valueOf(mDetail.getFavorite_count()));
                    mCommentTv.setText(String.valueOf(mDetail.getComment_count()));
                }
            });
        }
    }
}
