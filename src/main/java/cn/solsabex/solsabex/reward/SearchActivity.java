/*
 * Searches recommended reward packages by keyword and shows the matches. Keyword buttons are laid
 * out in weighted rows, first from the built-in words and then from the server's comma-separated
 * list. A search starts from a keyword tap, the Enter key or the search label, and runs
 * toSearchByKeyword for the first baby's child id. pageStatus chooses which of three panels is
 * visible: keywords, the result list inside a pull-to-refresh layout, or a no-result prompt that
 * opens CreateMyTaskActivty with the searched word. A result for request 1000 can update an
 * adapter row, and for action 10001 it also hands the chosen package to TaskTableFragment and
 * closes this screen.
 */
package cn.solsabex.solsabex.reward;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.RecommendPackageKewords;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.reward.adapter.PackageTypeSearchAdapter;
import cn.solsabex.solsabex.reward.adapter.PackagesWordAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.task.TaskTableFragment;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import data53.common.util.AppUtil;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.view.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 搜索奖励
 *
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView mBackImg;
    private EditText mSearchEdt;
    private TextView mSearchTxt;
    private RecyclerView mRvContent;
    /*** 主题容器 */
    private LinearLayout container;
    /**
     * Keyword panel; it is visible only in status 0.
     */
    private RelativeLayout mKeyWordsRl;
    /**
     * Wraps mRvContent; it is visible only in status 1, and after a non-empty first page it
     * re-runs the current search on pull.
     */
    private PullRefreshLayout mPullRefreshLayout;
    /**
     * Row inside the no-result panel; tapping it opens CreateMyTaskActivty for currentKey.
     */
    private RelativeLayout mMyCreateRecommend;

    // Keywords offered before a search; the server's list replaces these defaults.
    private static String[] keywords;

    static {
        // Because the field is static, a list loaded from the server stays in place for later
        // instances of this screen in the same process, and refreshKeyWordItems always reads
        // whatever is stored here.
        keywords = new String[]{
                "吃饭",
                "睡觉",
                "作业",
                "注意力",
                "运动"};
    }

    // 分页
    private static int currentPage = 1;
    /**
     * Sent with every keyword request as the number of items per page.
     */
    private static final int PAGE_SIZE = 30;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    // 0 关键字展示
    // 1 类型查找
    // 2 无结果
    private int pageStatus = 0;

    private RewardController mController = new RewardController();
    private PagedList<RecommendPackages> mDatas = new PagedList<>();

    private PackageTypeSearchAdapter mSearchAdapter;
    /**
     * Handed to each PackageTypeSearchAdapter that is created for results.
     */
    private PackagesController mPackagesController = new PackagesController();


    /**
     * Loading dialog built in onCreate; showLoading and hideLoading toggle it, and onDestroy
     * releases it.
     */
    private Dialog mDialog;
    private LinearLayout mNoResultLl;
    private TextView mMycommendTxt;
    /**
     * Last searched word. The no-result text, pull-to-refresh and the create-task intent all use
     * it; it is empty until the first search.
     */
    private String currentKey = "";


    private PackagesWordAdapter.CallbackToDetailImp mCallbackToDetailImp = new PackagesWordAdapter.CallbackToDetailImp() {
        @Override
        public void recommendPackageDetailCallback(int recommend_package_id) {

            mController.get_recommend_package_detail(User.getUser().getFirstBaby().getChild_id(), recommend_package_id, new DataCallback<RecommendPackageDetail>(SearchActivity.this) {
                @Override
                public void success(RecommendPackageDetail data) {
                    Intent intent = new Intent(SearchActivity.this, Html5Activity.class);
                    intent.putExtra("title", data.getName());
                    intent.putExtra("url", data.getPackage_detail_url());
                    intent.putExtra("recommend_package_id", data.getRecommend_package_id());
                    intent.putExtra("expert_logo_url", data.getExpert_logo_url());
                    intent.putExtra("expert_url", data.getExpert_url());
                    intent.putExtra("expert_id", data.getExpert_id());
                    intent.putExtra("expert_share_url", data.getExpert_share_url());
                    intent.putExtra("small_image_url", data.getSmall_image_url());
                    intent.putExtra("package_detail_url", data.getPackage_detail_url());
                    intent.putExtra("package_detail_share_url", data.getPackage_detail_url());
                    intent.putExtra("price_now", data.getPrice_now());
                    intent.putExtra("is_enabled", data.getIs_enabled());
                    intent.putExtra("isshow", true);
                    intent.putExtra("package_id", data.getPackage_id());
                    intent.putExtra("member_count_all", data.getMember_count_all());
                    intent.putExtra("is_contract", data.getIs_contract());
                    intent.putExtra("contract_text", data.getContract_text());
                    intent.putExtra("PAGE_ID", "04-03");
                    SearchActivity.this.startActivity(intent);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "04-02";
        // The dialog uses its own layout and the Loading_Dialog style, and is built before the
        // screen content is set.
        View view = LayoutInflater.from(this).inflate(R.layout.loadingdialog,
                null);
        mDialog = new Dialog(this, R.style.Loading_Dialog);
        mDialog.setContentView(view);
        mDialog.setCancelable(false); // 屏蔽物理返回按钮
        // The content view must be set before initView, because initView looks up every view.
        // getKeyWords1 must run after initView, because its callback rebuilds rows inside
        // container.
        setContentView(R.layout.activity_search);

        initView();
        getKeyWords1();
        showSoftKeyboard(mSearchEdt);
        mSearchEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press starts a single search instead
                // of one on key down and one on key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    TextView txtv = (TextView) v;
                    String key = txtv.getText().toString();
                    // Writes the text back into the field and moves the cursor to its end. The
                    // page is reset to 1 so the callback treats the reply as a fresh first page.
                    mSearchEdt.setText(key);
                    mSearchEdt.setSelection(key.length());
                    currentPage = 1;

                    toSearchByKeyword(key);
                }
                // Returning false lets the EditText keep its own handling of the key.
                return false;
            }


        });
    }

    @Override
    public void onBackPressed() {
        // handler and runnable are declared in BaseActivity; any pending runnable is dropped
        // before the screen closes.
        handler.removeCallbacks(runnable);
        hideSoftKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);


        // If the shared HttpClient has no token, it is refilled from the stored user's token key
        // and secret, so requests from this screen carry credentials.
        if (HttpClient.getInstance().tokenIsEmpty()) {
            HttpClient.getInstance().setTokenKey(User.getUser().getUserInfo().getToken_key());
            HttpClient.getInstance().setTokenSecret(
                    User.getUser().getUserInfo().getToken_secret());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog makes later showLoading or hideLoading calls do nothing, because both
        // check for null.
        if (null != mDialog) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    @Override
    public void showLoading() {
        // The isShowing checks stop the dialog from being shown twice or dismissed when it is
        // already hidden.
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The keyboard is also hidden when the screen stops, not only when back is pressed.
        hideSoftKeyboard();
    }

    @Override
    public void hideLoading() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    // 初始化控件
    private void initView() {
        container = (LinearLayout) findViewById(R.id.content_view);
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mBackImg.setOnClickListener(this);
        mSearchEdt = (EditText) findViewById(R.id.search_title_txt);
        mSearchTxt = (TextView) findViewById(R.id.search_txt);
        mSearchTxt.setOnClickListener(this);
        mKeyWordsRl = (RelativeLayout) findViewById(R.id.key_word_rl);
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.refresh);
        mPullRefreshLayout.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        // Builds rows from the built-in keywords at once; the server list replaces them when it
        // arrives.
        refreshKeyWordItems();
        mNoResultLl = (LinearLayout) findViewById(R.id.search_result_2);
        mMyCreateRecommend = (RelativeLayout) findViewById(R.id.create_my_recommend_rl);
        mMyCreateRecommend.setOnClickListener(this);
        mMycommendTxt = (TextView) findViewById(R.id.my_commend_txt);

        // The screen opens on the keyword panel with the label reading 搜索.
        setPageStatus(0);
    }


    /**
     * Rebuilds the keyword area from keywords, packing buttons into horizontal rows. Each word
     * adds a width weight: 1 for one character, 2 for two to four characters, and 4 for five or
     * more. A row is closed once its weight reaches 6.
     */
    private void refreshKeyWordItems() {

        // Old rows are removed first, so calling this again after new keywords arrive does not
        // duplicate buttons.
        container.removeAllViews();
        int size = keywords.length;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Row margins are raw pixels. Button side margins are converted from 10dp, while their top
        // and bottom margins of 5 stay raw pixels.
        layoutParams.setMargins(10, 3, 10, 3);
        ArrayList<TextView> childBtns = new ArrayList<TextView>();
        int totalBtns = 0;
        // With the built-in words, 吃饭, 睡觉 and 作业 each weigh 2, so the weight reaches 6 and they
        // form the first row. 注意力 and 运动 reach only 4, so the final flush below puts them on a
        // second row.
        for (int i = 0; i < size; i++) {
            String item = keywords[i];
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int length = item.length();
            if (length < 2) {
                totalBtns = totalBtns + 1;
            } else if (length < 5) {
                totalBtns = totalBtns + 2;
            } else {
                totalBtns = totalBtns + 4;
            }

            itemParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            itemParams.setMargins(AppUtil.dp2Px(this, 10), 5, AppUtil.dp2Px(this, 10), 5);
            TextView childBtn = (TextView) LayoutInflater.from(this).inflate(R.layout.search_item, null);
            childBtn.setText(item);
            childBtn.setOnClickListener(btnOnClick);
            // The tag holds the word, but btnOnClick reads the displayed text instead.
            childBtn.setTag(item);
            childBtn.setLayoutParams(itemParams);
            childBtns.add(childBtn);
            // A row closes as soon as the weight reaches 6, even if it overshoots: two
            // five-character words give 4+4=8 and share one row.
            if (totalBtns >= 6) {
                LinearLayout horizLL = new LinearLayout(this);
                horizLL.setOrientation(LinearLayout.HORIZONTAL);
                horizLL.setLayoutParams(layoutParams);
                for (TextView addBtn : childBtns) {
                    horizLL.addView(addBtn);
                }
                container.addView(horizLL);
                // Clearing the list and resetting the weight makes the next word start a new row.
                childBtns.clear();
                totalBtns = 0;
            }
        }

        // Flushes words that never reached a weight of 6. With an empty keyword array no rows are
        // added and container stays empty.
        if (!childBtns.isEmpty()) {
            LinearLayout horizLL = new LinearLayout(this);
            horizLL.setOrientation(LinearLayout.HORIZONTAL);
            horizLL.setLayoutParams(layoutParams);
            for (TextView addBtn : childBtns) {
                horizLL.addView(addBtn);
            }
            container.addView(horizLL);
            childBtns.clear();
        }
    }

    /**
     * Same steps as the Enter key path; toSearchByKeyword hides the keyboard itself.
     */
    private View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView txtv = (TextView) v;
            String key = txtv.getText().toString();
            mSearchEdt.setText(key);
            mSearchEdt.setSelection(key.length());
            currentPage = 1;

            toSearchByKeyword(key);
        }
    };

    /**
     * 根据关键字查找
     *
     * @param key
     */
    private void toSearchByKeyword(final String key) {
        // Only success is overridden, so failures fall to DataCallback's default handling. The
        // request uses the static currentPage and a page size of 30 for the first baby's child id.
        hideSoftKeyboard();
        currentKey = key;
        this.mController.getRecommendPackagesByKeywords(User.getUser().getFirstBaby().getChild_id(), key, currentPage, PAGE_SIZE, new DataCallback<PagedList<RecommendPackages>>(this) {
            @Override
            public void success(PagedList<RecommendPackages> data) {

                // A page number of 1 or less marks a new search, which replaces the list. Higher
                // pages append to it.
                if (currentPage <= 1) {
                    // A null or empty first page switches to the no-result panel and writes the
                    // prompt text that uses currentKey.
                    if (data.getObjects() == null || data.getObjects().size()<= 0) {
                        setPageStatus(2);
                        setResultText();
                    } else {
                        //有数据
                        mSearchAdapter = new PackageTypeSearchAdapter(SearchActivity.this, data.getObjects(), mPackagesController);
                        mRvContent.setAdapter(mSearchAdapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
                        mRvContent.setLayoutManager(layoutManager);
                        mRvContent.addItemDecoration(new DividerItemDecoration(
                                SearchActivity.this, LinearLayoutManager.HORIZONTAL));
                        setPageStatus(1);
                        // The refresh listener is installed only after a non-empty first page.
                        // Each pull re-runs currentKey with the current page number.
                        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                toSearchByKeyword(currentKey);
                            }
                        });

                        // Stops the refresh spinner that a pull started.
                        mPullRefreshLayout.setRefreshing(false);
                    }
                } else {

                    // 刷新
                    if (mSearchAdapter == null) {
                        mSearchAdapter = new PackageTypeSearchAdapter(SearchActivity.this, data.getObjects(), mPackagesController);
                    }
                    mSearchAdapter.addData(data.getObjects());
                    mSearchAdapter.notifyDataSetChanged();
                    setPageStatus(1);
                    mPullRefreshLayout.setRefreshing(false);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras missing from the result default to -1, so a result without a position is ignored.
        switch (requestCode) {
            case 1000:
                if (data != null) {
                    int actiontype = data.getIntExtra("actiontype", -1);
                    int position = data.getIntExtra("position", -1);
                    int status = data.getIntExtra("status", -1);
                    if (position >= 0) {
                        this.mSearchAdapter.changePositionStatus(position, status);
                        // For action 10001, the row's name and package id are stored in
                        // TaskTableFragment's static fields, and this screen finishes with
                        // RESULT_OK so its caller can read them.
                        if (10001 == actiontype) {
                            TaskTableFragment.addName = mSearchAdapter.getPositionStatusName(position);
                            TaskTableFragment.package_id = mSearchAdapter.getRecommendPackageId(position);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Produces the prompt text "点击创建" + the quoted key + "自定义任务". For the key 运动 it reads
     * 点击创建"运动"自定义任务. The SpannableStrings carry no spans, so the result is plain text.
     */
    private void setResultText() {
        String begin = "点击创建";
        String end = "自定义任务";

        SpannableString spanbegin = new SpannableString(begin);
        SpannableString spanend = new SpannableString(end);
        mMycommendTxt.setText(spanbegin);
        mMycommendTxt.append("\"" + currentKey + "\"");
        mMycommendTxt.append(spanend);
    }

    /**
     * 0 关键字展示
     * 1 正常展示
     * 2 无结果
     */
    private void setPageStatus(int status) {
        // Any value other than 0 or 1 shows the no-result panel. The search label reads 搜索 only in
        // status 0 and 取消 otherwise, which onClick relies on to decide between searching and
        // cancelling.
        pageStatus = status;
        if (pageStatus == 0) {
            mKeyWordsRl.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
            mNoResultLl.setVisibility(View.GONE);
            mSearchTxt.setText("搜索");
        } else if (pageStatus == 1) {
            mKeyWordsRl.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mNoResultLl.setVisibility(View.GONE);
            mSearchTxt.setText("取消");
        } else {
            mKeyWordsRl.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.GONE);
            mNoResultLl.setVisibility(View.VISIBLE);
            mSearchTxt.setText("取消");
        }
    }

    private void getKeyWords() {

        mController.getRecommendPackageKewords(new DataCallback<RecommendPackageKewords>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
            }

            @Override
            public void success(RecommendPackageKewords data) {
                keywords = data.getDefault_data().split(",");
                refreshKeyWordItems();
                System.out.print(data);
            }
        });


    }

    /**
     * Fetches the keywords as one comma-separated string, then splits it and rebuilds the rows. On
     * failure the current keywords stay.
     */
    private void getKeyWords1() {

        mController.getRecommendPackageKewords1(new DataCallback<String>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
            }

            @Override
            public void success(String data) {
                // String.split drops trailing empty pieces, so "吃饭,运动," gives two words. An empty
                // middle piece, as in "吃饭,,运动", still becomes a blank button of weight 1.
                keywords = data.split(",");
                refreshKeyWordItems();
                System.out.print(data);
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.search_txt:
                // In the result or no-result state the label acts as cancel. It returns to the
                // keyword panel and leaves the typed text in place.
                if (pageStatus == 1||pageStatus==2) {
                    setPageStatus(0);
                    return;
                }
                String key = mSearchEdt.getText().toString();
                // Blank or whitespace-only input shows a message and sends no request.
                if (key == null || "".equals(key.trim())) {
                    showAppMsg("搜索内容不能为空!");
                    return;
                }
                toSearchByKeyword(key);
                break;
            case R.id.create_my_recommend_rl:
                // Opens task creation with the last searched word as the task name and issearch
                // set to true.
                Intent intent = new Intent(SearchActivity.this,CreateMyTaskActivty.class);
                intent.putExtra("taskname",currentKey);
                intent.putExtra("issearch",true);
                startActivity(intent);
                break;
            default:
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so the Umeng analytics session for this
        // screen is closed.
        MobclickAgent.onPause(this);
    }
}
