/*
 * onCreate copies the intent extras into the package fields and flags. loadPage then either loads
 * the given url or, with only a package id, fetches the detail, which overwrites those fields
 * before loading the detail page. refreshView redraws the title, close, share and join controls
 * from these fields and is called again after they change. The join button orders and pays first
 * when price_now is above zero, and joins directly otherwise. Sharing picks its link and image
 * from the same fields and reports each finished share.
 */
package cn.solsabex.solsabex.html5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EnableRecommendPackage;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.RecommendPackageOrder;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

/**
 * Web page screen: loads the "url" extra, or for a package given only by recommend_package_id
 * fetches the package detail first. With "isshow" set for a package, a bottom bar joins it (paid
 * packages are ordered and paid through PlayConfirmActivity first) and returns actiontype 10001,
 * position and status 1 to the caller. "is_share" shows the share button.
 */
@Layout(R.layout.activity_html5)
public class Html5Activity extends Html5BaseActivity {
    @ViewId(R.id.title_txt)
    private TextView mTitleTxt;
    @ViewId(R.id.ll_join)
    private View mJoinLl;
    @ViewId(R.id.tv_join)
    private TextView mJoinTv;
    @ViewId(R.id.tv_member_count)
    private TextView mMemberCountTv;

    protected boolean isShare;
    /**
     * is_enabled 1 means the child has already joined; position is the caller's list position,
     * sent back in join's result.
     */
    protected int recommend_package_id, package_id, position, is_enabled, member_count_all, is_contract;
    protected double price_now;
    protected String packageName, contract_text, expert_name, expert_share_url, small_image_url, package_detail_share_url;

    private PackagesController mPackagesController = new PackagesController();
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // The caller's page id replaces this screen's own, so BaseActivity's resume and pause
        // reports use it.
        if (it.hasExtra("PAGE_ID")) PAGE_ID = it.getStringExtra("PAGE_ID");
        isShow = it.getBooleanExtra("isshow", false);
        isShare = it.getBooleanExtra("is_share", false);
        isWebShare = it.getBooleanExtra("iswebshare", false);
        packageName = it.getStringExtra("title");
        recommend_package_id = it.getIntExtra("recommend_package_id", 0);
        package_id = it.getIntExtra("package_id", 0);
        // Defaults to -1 when the caller gives none, and is returned as received.
        position = it.getIntExtra("position", -1);
        is_enabled = it.getIntExtra("is_enabled", 0);
        member_count_all = it.getIntExtra("member_count_all", 0);
        is_contract = it.getIntExtra("is_contract", 0);
        price_now = it.getDoubleExtra("price_now", 0);
        contract_text = it.getStringExtra("contract_text");
        expert_name = it.getStringExtra("expert_name");
        expert_share_url = it.getStringExtra("expert_share_url");
        small_image_url = it.getStringExtra("small_image_url");
        package_detail_share_url = it.getStringExtra("package_detail_share_url");
        mShareAPI = UMShareAPI.get(this);

        // Looked up before the client, the JavaScript setting and the first load; load and
        // refreshView both use mWebView.
        mWebView = (WebView) findViewById(R.id.wv_content);
        initView();
        // Lets page scripts run, including the function that uploadComplete calls.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // One title per page in history; the page's own title fills it in refreshView.
                titles.add("");
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The first page's entry comes from the title extra, or stays empty so refreshView can
        // fall back to title.
        titles.add(packageName == null ? "" : packageName);
        settitle(titles.getLast());
        loadPage(it.getStringExtra("url"));
        // Draws the controls from the intent values straight away, before any detail arrives.
        refreshView();
    }

    /**
     * Loads the page; a package given only by its id has its detail fetched first.
     */
    protected void loadPage(String url) {
        // A null or empty url with id 12 fetches the detail; a given url is loaded even when an id
        // is set.
        if (TextUtils.isEmpty(url) && recommend_package_id != 0) {
            loadPackageDetail();
        } else {
            load(url);
        }
    }

    protected void load(String url) {
        // Each newly loaded address becomes both firstUrl and currentUrl.
        firstUrl = url;
        currentUrl = url;
        mWebView.loadUrl(url);
    }

    private void loadPackageDetail() {
        showLoading();
        // The detail is asked for on behalf of the first child, so fields such as is_enabled are
        // that child's.
        mPackagesController.get_recommend_package_detail(User.getUser().getFirstBaby().getChild_id(), recommend_package_id,
                new DataCallback<RecommendPackageDetail>(this) {
                    @Override
                    public void success(RecommendPackageDetail data) {
                        hideLoading();
                        packageName = data.getName();
                        package_id = data.getPackage_id();
                        is_enabled = data.getIs_enabled();
                        member_count_all = data.getMember_count_all();
                        is_contract = data.getIs_contract();
                        price_now = data.getPrice_now();
                        contract_text = data.getContract_text();
                        expert_name = data.getExpert_name();
                        expert_share_url = data.getExpert_share_url();
                        small_image_url = data.getSmall_image_url();
                        package_detail_share_url = data.getPackage_detail_share_url();
                        // Opened by id from a package list, so the join bar is offered.
                        isShow = true;
                        // Replaces the current entry rather than adding one, because no new page
                        // was opened in the view.
                        titles.set(titles.size() - 1, packageName);
                        settitle(packageName);
                        // Loading before refreshView lets the join bar appear with the fetched
                        // price and member count.
                        load(data.getPackage_detail_url());
                        refreshView();
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }
                });
    }

    @Override
    public void settitle(String str) {
        mTitleTxt.setText(str);
    }

    @Override
    public void refreshView() {
        // An empty last entry marks a page opened inside the view, so the base's title field is
        // shown instead.
        if ("".equals(titles.getLast()) && title != null) {
            mTitleTxt.setText(title);
        }
        // The close button shows only while the web view has history to go back to.
        close_img.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
        share_img.setVisibility(isShare ? View.VISIBLE : View.GONE);
        // Both conditions are needed: isshow without a recommend_package_id still hides the bar.
        mJoinLl.setVisibility(isShow && recommend_package_id != 0 ? View.VISIBLE : View.GONE);
        mMemberCountTv.setText(member_count_all + "人已加入");
        // Joined (is_enabled 1) disables the button. Otherwise a price of 9.9 gives "¥9.9" plus
        // the buy label and a price of 0 gives the plain join label; the double prints as 10.0 for
        // a price of ten.
        mJoinTv.setEnabled(is_enabled != 1);
        if (is_enabled == 1) {
            mJoinTv.setText("已加入");
        } else {
            mJoinTv.setText(price_now > 0 ? "¥" + price_now + " 购买并加入" : "加入计划");
        }
    }

    @Override
    public void uploadComplete(String url, boolean isupload) {
        hideLoading();
        // Hands the uploaded photo's address back to the page.
        mWebView.loadUrl("javascript:uploadComplete('" + url + "'," + isupload + ")");
    }

    @OnClick(R.id.tv_join)
    private void click(View v) {
        // Any price above zero takes the order and payment path; 0 joins at once.
        if (price_now > 0) {
            generateOrder();
        } else {
            join();
        }
    }

    /**
     * Paid package: the server makes the order, PlayConfirmActivity pays it and answers RESULT_OK
     * when paid, then the package is joined.
     */
    private void generateOrder() {
        showLoading();
        // On success the order's trade_no and prepay_id go to PlayConfirmActivity along with the
        // package and contract fields.
        mPackagesController.get_generate_recommend_package_order(User.getUser().getFirstBaby().getChild_id(), recommend_package_id, 1,
                new DataCallback<RecommendPackageOrder>(this) {
                    @Override
                    public void success(RecommendPackageOrder data) {
                        hideLoading();
                        Intent intent = new Intent(Html5Activity.this, PlayConfirmActivity.class);
                        intent.putExtra("price", price_now);
                        intent.putExtra("title_name", packageName);
                        intent.putExtra("name", expert_name);
                        intent.putExtra("trade_no", data.getTrade_no());
                        intent.putExtra("expert_share_url", expert_share_url);
                        intent.putExtra("is_contract", is_contract);
                        intent.putExtra("contract_text", contract_text);
                        intent.putExtra("prepay_id", data.getPrepay_id());
                        // The request code is matched in onActivityResult to join after payment.
                        startActivityForResult(intent, PLAY_ACTIVITY);
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }
                });
    }

    private void join() {
        showLoading();
        mPackagesController.solsabex_api_enable_recommend_package(User.getUser().getFirstBaby().getChild_id(), recommend_package_id,
                new DataCallback<EnableRecommendPackage>(this) {
                    @Override
                    public void success(final EnableRecommendPackage data) {
                        hideLoading();
                        // Notifying TaskChangeManager and playing sound 4 run on the shared pool.
                        // The result and finish are then posted through handler, which
                        // BaseActivity creates on the main thread.
                        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                TaskChangeManager.getInstanceTaskManage().notifyAddRecommend(data.getRecommend_package_id(), data.getPackage_id());
                                SolsabexApplication.getApp().playSound(4, 0);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent result = new Intent();
                                        // The caller reads actiontype 10001, its own position and
                                        // status 1 to mark the item as joined.
                                        result.putExtra("actiontype", 10001);
                                        result.putExtra("position", position);
                                        result.putExtra("status", 1);
                                        setResult(RESULT_OK, result);
                                        finish();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share API first, including the payment result.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        // A payment that did not return RESULT_OK leaves the package unjoined and the screen open.
        if (requestCode == PLAY_ACTIVITY && resultCode == RESULT_OK) {
            join();
        }
    }

    @Override
    public void clickToShare() {
        // Link order: package_detail_share_url, then expert_share_url, then the base's shareurl,
        // each used only when the ones before are empty.
        String url = shareurl;
        if (!TextUtils.isEmpty(package_detail_share_url)) {
            url = package_detail_share_url;
        } else if (!TextUtils.isEmpty(expert_share_url)) {
            url = expert_share_url;
        }
        // Set so umShareListener reports the shared object as this package.
        currentObj_id = recommend_package_id;
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withText(shareContent).withTitle(shareTitle).withTargetUrl(url)
                .withMedia(new UMImage(this, TextUtils.isEmpty(small_image_url) ? imgurl : small_image_url))
                .setCallback(umShareListener).open();
    }

    /**
     * A finished share is reported to the server with the platform's number.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // WeChat moments gives 1, WeChat 2, QZone 4 and QQ 6; any other platform stays 0.
            int platfnum = 0;
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                platfnum = 1;
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                platfnum = 2;
            } else if (platform == SHARE_MEDIA.QZONE) {
                platfnum = 4;
            } else if (platform == SHARE_MEDIA.QQ) {
                platfnum = 6;
            }
            // Sent with currentObj_type and currentObj_id as the base and clickToShare left them.
            shareController.share(platfnum, currentObj_type, currentObj_id, shareContent);
        }

        // Failed or cancelled shares send no report.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
