/*
 * Runs the main screen: three bottom tabs, each backed by a fragment that is swapped into one
 * container by hiding the old fragment and showing the new one. onCreate stores the screen metrics
 * in application statics and picks the starting tab from the "isfirst" extra. It also asks the
 * server for a newer version and saves the recommend-package settings to the local DB on a
 * background pool. The activity registers with TaskChangeManager in onCreate and unregisters in
 * onDestroy; the flags those callbacks set are used later, when the user switches to the home tab.
 * It also shows an ad dialog, shown once per image URL as tracked in shared preferences, and a
 * weekly pager inside a table dialog.
 */
package cn.solsabex.solsabex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.Html5AdsActivity;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.packages.PackagesMultiFragment;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.UpdateProtocol;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.NewApp;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSetting;
import cn.solsabex.solsabex.reward.RecommendBabyNewRewardListFragment;
import cn.solsabex.solsabex.task.TaskContentFragment;
import cn.solsabex.solsabex.task.TaskNewNewTableFragment;
import cn.solsabex.solsabex.task.TaskTableFragment;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.view.SolsabexTableDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.RewardPicSelectedDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

/**
 * The layout is bound through the Layout annotation, and the ViewId fields below are filled from
 * that layout by the same annotation mechanism.
 */
@Layout(R.layout.activity_main_tab)
public class MainTabActivity extends BaseActivity implements TaskChangeManager.RecommendTaskChangeMangerImp {
    /**
     * Holds the most recently created instance; onCreate overwrites it and getInstance returns it.
     */
    private static MainTabActivity mainTabActivity;
    private static final String TAG = MainTabActivity.class.getName();
    @ViewId(R.id.tv_tab_reward)
    private TextView mTabRewardTv;
    @ViewId(R.id.tv_tab_task)
    private TextView mTabTaskTv;
    @ViewId(R.id.tv_tab_home)
    private TextView mTabHomeTv;
    private TaskDBcontroller mDbcontroller;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * View id of the selected tab, 0 until init runs; click compares against it so that tapping
     * the current tab does nothing.
     */
    private int currentShowId = 0;
    /**
     * Must be non-null before changeFragment runs, because changeFragment hides it; init always
     * sets it.
     */
    private Fragment currentContent;//当前的Fragment
    private TaskNewNewTableFragment mTaskTableFragment;
    private PackagesMultiFragment mPackagesTypeFragment;
    private RecommendBabyNewRewardListFragment mRecommendRewardListFragment;
    private UpdateProtocol mProtocol = HttpClient.getInstance().getService(UpdateProtocol.class);
    /**
     * True when the intent carried "isfirst"; it makes init open the packages tab instead of the
     * home tab.
     */
    private boolean isfirst = false;
    /**
     * Set by the isAddRecommend callback and turned into isAddTaskDialogShow when the home tab is
     * opened.
     */
    private boolean isAddRecommend = false;
    /**
     * Set by the isRemoveRecommend callback; click on the home tab uses it once to refresh the
     * table fragment, then clears it.
     */
    private boolean isRemoveRecommend = false;
    /**
     * Time of the previous back press in milliseconds; onBackPressed uses it for the
     * press-twice-to-exit window.
     */
    private long pretime = 0;
    /**
     * True while the add-task dialog built by initRewardImg is up, so a back press also refreshes
     * the table fragment.
     */
    private boolean isAddTaskDialogShow = false;
    /**
     * A single dialog builder shared by the ad dialog and the add-task dialog; showAlertDialog
     * replaces it only when it is not showing.
     */
    RewardPicSelectedDialog.Builder builder;
    /**
     * Maps a pager position to the TaskContentFragment created for it in getItem;
     * MyOnResumeRuunable reads it after a page settles.
     */
    private Map<Integer, TaskContentFragment> taskContentFragmentMap = new HashMap<>();
    /**
     * Index of the selected pager page; loadViewPager resets it to count - 1, the current week.
     */
    private int currentPage = 99;
    /**
     * Caches the ad image in memory when initGetAdsShow loads it.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    private int clickNumber = 0;
    private String shareTitle = "维他蜜-机智爸妈必备习惯培养神器\n";
    private String shareContent = "用过才说有效！现在孩子习惯好，我不再操心年轻不少！";
    private String shareurl = "http://habits.example";
    /**
     * Ids from the last isAddRecommend callback; they are only stored.
     */
    private int last_add_recommend_package_id;

    private int last_add_package_id;
    private UMShareAPI mShareAPI;
    private IWXAPI api;

    public static final int HTML5_ACTION = 1000;
    public static final int SPECAIL_ACTIVITY_ACTION = 1100;
    /**
     * Number of weekly pages in the table dialog pager; the last page, index 99, is the current
     * week.
     */
    public static final int count = 100;

    /**
     * The pending delayed refresh, kept so that toHandlerResume can cancel it before posting a new
     * one.
     */
    private MyOnResumeRuunable onResumeRunnable;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers first, so that recommend add and remove events raised while the screen builds
        // still reach this activity.
        TaskChangeManager.getInstanceTaskManage().regTaskManager(this);

        mainTabActivity = this;
        mDbcontroller = new TaskDBcontroller(this);
        isfirst = getIntent().getBooleanExtra("isfirst", false);
        // Reads the real screen metrics once and publishes them through SolsabexApplication statics
        // for other screens to use.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        SolsabexApplication.width = metric.widthPixels;     // 屏幕宽度（像素）
        SolsabexApplication.height = metric.heightPixels;   // 屏幕高度（像素）
        SolsabexApplication.density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
        SolsabexApplication.densityDpi = metric.densityDpi;

        // Must run after isfirst is read, since that flag picks which fragment is added first.
        init();
        //检查版本号
        updateCheck();

        //同步推荐包信息
        getRecommendPackageSettings();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        //半透明状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both flags only exist from KitKat on, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        // Kept so that onActivityResult can forward results to the share SDK.
        mShareAPI = UMShareAPI.get(this);

        // Only reads and logs the window y coordinate of test_txt; the result is not used here.
        locationContainNotify();

        requestPermission();
    }

    /**
     * On Android M and later, waits 2 seconds and then asks for permissions only if the
     * "is_request_premission" flag in app storage is still false, so the user is prompted at most
     * once once that flag is stored.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean is_request_premission = SolsabexApplication.getApp().getBoolean("is_request_premission", false);
                    if(!is_request_premission){
                        insertDummyContactWrapper();
                    }
                }
            }, 2000);

        }
    }

    /**
     * Collects every permission not yet granted into permissionsList. The ones for which the
     * system says no rationale is needed get a label in permissionsNeeded. For example, if GPS and
     * camera are both ungranted with no rationale, the message is "需要获取GPS, 相机权限".
     */
    private void insertDummyContactWrapper() {

        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
            permissionsNeeded.add("相机");
        if (!addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("存储卡");
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("存储卡");

        // Nothing happens when every permission is already granted.
        if (permissionsList.size() > 0) {

            // With labels present, the request waits for the user to confirm the dialog; pressing
            // cancel leaves the flag false, so a later call will prompt again.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "需要获取" + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                message = message + "权限";

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                SolsabexApplication.getApp().putBoolean("is_request_premission", true);
                            }
                        });

                return;
            }
            // With no labels, the flag is stored before the system request is made directly.
            SolsabexApplication.getApp().putBoolean("is_request_premission", true);
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is not
     * granted and no rationale should be shown; it returns true when granted or when a rationale
     * applies.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Every checked permission starts as granted, so any permission missing from this
            // result counts as granted; the loop then overwrites the entries with the actual
            // results.
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check the requested permissions
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    Toast.makeText(MainTabActivity.this, "获取手机相应权限被拒绝！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default:
                // Other request codes go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The positive button runs the given listener; the negative button only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("获取", okListener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    public static MainTabActivity getInstance() {
        return mainTabActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskChangeManager.getInstanceTaskManage().unRegTaskManager(this);
    }

    /**
     * Adds the fragment without hiding anything, because it is only used for the first fragment
     * placed in the empty container; a null fragment is ignored.
     */
    private void firstAddFragment(Fragment to) {
        if (to != null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, to).commit();
    }

    private void init() {
        if (!isfirst) {
            mTaskTableFragment = TaskNewNewTableFragment.newInstance();
            currentContent = mTaskTableFragment;
            firstAddFragment(currentContent);
            currentShowId = R.id.tv_tab_home;
        } else {
            mPackagesTypeFragment = new PackagesMultiFragment();
            currentContent = mPackagesTypeFragment;
            firstAddFragment(currentContent);
            // Only this branch repaints the tab bar; the home branch keeps the tab styling from
            // the layout.
            changeTab(mTabTaskTv);
            currentShowId = R.id.tv_tab_task;
        }
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so that share or login flows it started can
        // finish.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 在Activity里面需要用到Fragment跳转的时候，调用这个方法
     *
     * @param to 将要跳转的fragment
     */
    public void changeFragment(Fragment to) {
        // Does nothing if the target is already shown. Otherwise it hides the current fragment and
        // either adds the target or just shows it if it was added before. The isAdded check avoids
        // adding the same fragment twice, which the fragment manager rejects.
        if (currentContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {  // 如果to没有被add过，就先隐藏当前的Fragment，add下一个到Activity中
                transaction.hide(currentContent).add(R.id.main_fragment, to).show(to).commit();
            } else {    // 如果当前的Fragment已被add，就直接隐藏当前的fragment，显示下一个
                transaction.hide(currentContent).show(to).commit();
            }
            currentContent = to;  //指定当前的fragment
        }

    }

    /**
     * Positions map to tabs: 0 is packages (the task tab), 1 is the home table and 2 is rewards.
     * Each fragment is created on first use and reused afterwards, so its state survives tab
     * switches. Any other position is ignored.
     */
    public void changePositionFragment(int position) {
        switch (position) {
            case 0:
                if (mPackagesTypeFragment == null) mPackagesTypeFragment = new PackagesMultiFragment();
                currentShowId = R.id.tv_tab_task;
                changeTab(mTabTaskTv);
                changeFragment(mPackagesTypeFragment);
                break;
            case 1:

                if (mTaskTableFragment == null) mTaskTableFragment = TaskNewNewTableFragment.newInstance();
                currentShowId = R.id.tv_tab_home;
                changeTab(mTabHomeTv);
                changeFragment(mTaskTableFragment);

                // A recommend package added earlier now shows the add-task dialog and consumes the
                // pending flag.
                if (isAddRecommend) {
                    showAlertDialog(initRewardImg());
                    isAddRecommend = false;
                }
                break;
            case 2:
                currentShowId = R.id.tv_tab_reward;
                if (mRecommendRewardListFragment == null) {
                    mRecommendRewardListFragment = RecommendBabyNewRewardListFragment.newInstance();
                }
                changeTab(mTabRewardTv);
                changeFragment(mRecommendRewardListFragment);
                break;
        }
    }


    private void getRecommendPackageSettings() {
        // Requests the settings for the first baby's child id; on failure nothing is retried or
        // shown.
        mProtocol.get_recommend_package_settings(User.getUser().getFirstBaby().getChild_id(), new ProtocolCallback<RecommendPackageSetting[]>() {

            @Override
            public void success(final RecommendPackageSetting[] data, Response response) {
                // The DB write runs on the application's thread pool, so the main thread is not
                // blocked.
                SolsabexApplication.getApp().threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDbcontroller.saveRecommendPackageSettings(data);
                    }
                });
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
            }
        });
    }

    private void updateCheck() {
        mProtocol.updateCheck(new ProtocolCallback<NewApp>() {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
            }

            @Override
            public void success(final NewApp newApp, Response response) {
                String curVersionName = getVersionName();
                if (TextUtils.isEmpty(curVersionName))
                    curVersionName = "1.0.0";
                // Compares versions part by part (AppUtil.versionNumber): local "1.2.3" is below a
                // server "1.3.0", which shows the dialog. A missing local name counts as "1.0.0".
                long curVersionNameNumber = AppUtil.versionNumber(curVersionName);
                //升级
                long serverVersionNameNumber = 0;
                // A null server version stays 0, so no dialog appears.
                if (newApp.getVersion() != null)
                    serverVersionNameNumber = AppUtil.versionNumber(newApp.getVersion());

                if (curVersionNameNumber < serverVersionNameNumber) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
                    builder.setTitle(R.string.app_tip_title);
                    builder.setMessage(newApp.getHistory());
                    builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转页面
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newApp.getUpdate_url()));
                            startActivity(intent);
                        }
                    });
                    // 2 表示强制升级
                    if (newApp.getUpdate_type() != 2) {
                        builder.setNegativeButton("稍后再说", null);
                    } else {
                        builder.setCancelable(false);
                    }
                    builder.show();
                }
            }
        });
    }

    // 本地版本名
    private String getVersionName() {
        PackageInfo pi;
        String versionName = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Builds the add-task dialog body with its title from TaskTableFragment.addName and marks that
     * dialog as showing. A tap on the title's container refreshes the table fragment, closes the
     * shared dialog and clears both recommend flags.
     */
    private View initRewardImg() {
        isAddTaskDialogShow = true;
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.add_task_dialog_show, null);
        TextView titletxt = (TextView) view.findViewById(R.id.activity_title);
        titletxt.setText(TaskTableFragment.addName);
        ((ViewGroup) titletxt.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskTableFragment.toHandlerNowOnResume();
                builder.dismiss();
                isAddTaskDialogShow = false;

                isAddRecommend = false;

            }
        });

        return view;
    }

    /**
     * Inflates a fresh pager view every time, but builds and shows a new dialog, then fills its
     * pager, only when no table dialog is already showing.
     */
    public void showTableDialog() {
        Log.e("TAG", "dbg-MainTabActivity-showTableDialog--tableBuilder=" + tableBuilder);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.table_view_show, null);
        mTaskContentVp = (ViewPager) view.findViewById(R.id.vp_content);
        // Keeps two pages on each side alive, so swiping to a neighbour week does not rebuild it.
        mTaskContentVp.setOffscreenPageLimit(2);
        if (tableBuilder == null || (tableBuilder != null && !tableBuilder.isShowing())) {
            tableBuilder = new SolsabexTableDialog.Builder(this);
            tableBuilder.setContentView(view);
            tableBuilder.create().show();
            tableBuilder.setCancelable(true);

            loadViewPager();
        }

    }


    private SolsabexTableDialog.Builder tableBuilder;

    /**
     * Returns today's local midnight in milliseconds, the base time for every weekly page.
     */
    private long getCurTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);//时
        calendar.set(Calendar.MINUTE, 0);//分
        calendar.set(Calendar.SECOND, 0);//秒
        calendar.set(Calendar.MILLISECOND, 0);//毫秒
        return calendar.getTimeInMillis();
    }

    private ViewPager mTaskContentVp;

    public void loadViewPager() {
        mTaskContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TaskContentFragment tf;

                // The last page starts at today's midnight. Every other page goes back whole
                // weeks: page 98 starts 7 days earlier and page 0 starts 99 × 7 = 693 days
                // earlier.
                if (position + 1 == count) {
                    tf = TaskContentFragment.newInstance(getCurTime(), null, position);
                } else {
                    tf = TaskContentFragment.newInstance((getCurTime() - 7 * 24 * 60 * 60 * 1000L * (count - position - 1)), null, position);
                }
                // The map is written whenever the adapter builds a page, so it holds the fragment
                // created last for each position.
                taskContentFragmentMap.put(position, tf);

                return tf;
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild its pages when
                // notifyDataSetChanged is called.
                return POSITION_NONE;
            }
        });

        mTaskContentVp.getAdapter().notifyDataSetChanged();
        // Opens on the current week, the last page.
        currentPage = count - 1;
        mTaskContentVp.setCurrentItem(currentPage);
        mTaskContentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                android.util.Log.e(TAG, "dbg-onPageChangeListener-onPageScrolled-position=" + position);
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the selected page through a delay rather than at once; see
                // toHandlerResume.
                toHandlerResume(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                android.util.Log.e(TAG, "dbg-onPageChangeListener-onPageScrollStateChanged-state=" + state);

            }
        });
    }

    /**
     * Cancels any pending refresh and posts a new one 750 ms later, so during quick swipes only
     * the page the user stops on is refreshed.
     */
    private void toHandlerResume(int position) {
        handler.removeCallbacks(onResumeRunnable);
        handler.postDelayed(onResumeRunnable = new MyOnResumeRuunable(position), 750);
    }

    class MyOnResumeRuunable implements Runnable {
        private int position;

        MyOnResumeRuunable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Looks up the fragment that getItem built for this position and tells it to reload.
            taskContentFragmentMap.get(position).toHandlerOnResume();
        }
    }

    /**
     * Builds the ad dialog body from SolsabexApplication.advertisement, so that value must be set
     * first. The close icon dismisses the dialog. Tapping the image opens Html5AdsActivity with
     * the ad's url, title and id, with showing and sharing off, then dismisses the dialog.
     */
    private View initGetAdsShow() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.ads_dialog_show, null);
        ImageView close_img = (ImageView) view.findViewById(R.id.close_img);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        final ImageView ads_img = (ImageView) view.findViewById(R.id.ads_img);
        SolsabexApplication.getImageLoader(this).displayImage(SolsabexApplication.advertisement.getImage_url(), ads_img, thumbOptions);
        ads_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ads_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTabActivity.this, Html5AdsActivity.class);
                intent.putExtra("url", SolsabexApplication.advertisement.getUrl());
                intent.putExtra("title", SolsabexApplication.advertisement.getTitle());
                intent.putExtra("advertisement_id", SolsabexApplication.advertisement.getAdvertisement_id());
                intent.putExtra("isshow", false);
                intent.putExtra("is_share", false);
                startActivity(intent);
                builder.dismiss();
            }
        });

        return view;
    }

    /**
     * Returns true only when this URL equals the one stored under "is_show_ads" in the "solsabex"
     * preferences, meaning this ad image was already shown.
     */
    private boolean getIsShow(String url) {
        boolean isshow = false;
        String shownAdsImgUrl = getSharedPreferences("solsabex", MODE_PRIVATE).getString("is_show_ads", "");
        if (url.equals(shownAdsImgUrl)) {
            isshow = true;
        }
        return isshow;

    }

    public void showNotice() {
        getAds();
    }

    /**
     * Writes synchronously with commit, so the shown URL is saved before the dialog appears.
     */
    private void setIsShow(String url) {
        getSharedPreferences("solsabex", MODE_PRIVATE).edit().putString("is_show_ads", url).commit();
    }

    @Override
    public void onBackPressed() {
        // An open shared dialog takes the back press first. When that dialog was the add-task one,
        // the table fragment is also refreshed and the recommend flags are cleared.
        if (builder != null && (builder != null && builder.isShowing())) {
            builder.dismiss();
            if (isAddTaskDialogShow) {
                mTaskTableFragment.toHandlerNowOnResume();
                isAddTaskDialogShow = false;
                isAddRecommend = false;
            }
        } else {
            long currentTime = System.currentTimeMillis();
            // Two presses within 1800 ms exit. Presses at 0 and 1500 ms exit, while presses at 0
            // and 2000 ms show the hint again; pretime is updated on every press, so each press
            // starts a new window.
            if (currentTime - pretime < 1800) {
                super.onBackPressed();
            } else {
                showAppMsg("再按一次退出程序");
            }
            pretime = currentTime;
        }
    }


    /**
     * Paints the tab with the given id in the selected colour and icon and the other two as
     * unselected; any other view id leaves the bar as it is.
     */
    private void changeTab(View v) {
        int textColorSelected = getResources().getColor(R.color.main_bottom_tab_selected);
        int textColorUnSelected = getResources().getColor(R.color.main_bottom_tab_unselected);
        switch (v.getId()) {
            case R.id.tv_tab_task:
                mTabHomeTv.setTextColor(textColorUnSelected);
                mTabRewardTv.setTextColor(textColorUnSelected);
                mTabTaskTv.setTextColor(textColorSelected);
                mTabHomeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_home_1, 0, 0);
                mTabRewardTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_form_me1, 0, 0);
                mTabTaskTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_task_2, 0, 0);
                break;
            case R.id.tv_tab_home:
                mTabHomeTv.setTextColor(textColorSelected);
                mTabRewardTv.setTextColor(textColorUnSelected);
                mTabTaskTv.setTextColor(textColorUnSelected);
                mTabHomeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_home_2, 0, 0);
                mTabRewardTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_form_me1, 0, 0);
                mTabTaskTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_task_1, 0, 0);
                break;
            case R.id.tv_tab_reward:
                mTabHomeTv.setTextColor(textColorUnSelected);
                mTabRewardTv.setTextColor(textColorSelected);
                mTabTaskTv.setTextColor(textColorUnSelected);
                mTabHomeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_home_1, 0, 0);
                mTabRewardTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_form_me, 0, 0);
                mTabTaskTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_task_1, 0, 0);
                break;
        }
    }


    /**
     * Turns the elapsed milliseconds into whole days, then whole years by integer division by 365.
     * A birthday 1000 days ago gives "2", and an unparsable date leaves age at 0 and gives "0".
     */
    private String getAgeDiff(String birthday) {
        long age = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = dateFormat.parse(birthday);
            age = System.currentTimeMillis() - date.getTime();
            age /= 24 * 60 * 60 * 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(age / 365);

    }


    @OnClick({R.id.tv_tab_task, R.id.tv_tab_home, R.id.tv_tab_reward})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_reward:

                if (currentShowId != R.id.tv_tab_reward) {
                    changePositionFragment(2);
                }

                break;
            case R.id.tv_tab_task:
                if (currentShowId != R.id.tv_tab_task) {
                    changePositionFragment(0);
                }
                break;
            case R.id.tv_tab_home:
                // A pending remove-recommend flag refreshes the table fragment once, after the
                // switch has created it if needed.
                if (currentShowId != R.id.tv_tab_home) {
                    changePositionFragment(1);
                    if (isRemoveRecommend) {
                        isRemoveRecommend = false;
                        mTaskTableFragment.toHandlerNowOnResume();
                    }
                }
                break;
            default:
                break;
        }
    }

    public Fragment getCurrentFragment() {
        return currentContent;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    public void getAds() {
        // Only the first returned ad is kept in the application static; an empty or null list
        // clears it, so later dialog calls see no ad.
        mProtocol.getAds(2, new ProtocolCallback<AdvertisementList[]>() {
            @Override
            public void success(AdvertisementList[] advertisementList, Response response) {
                if (advertisementList != null && advertisementList.length > 0) {
                    SolsabexApplication.advertisement = advertisementList[0];
                    showAdsDialog();
                } else {
                    SolsabexApplication.advertisement = null;
                }
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                System.out.print(error);
            }
        });
    }

    /**
     * 展示弹框
     */
    public void showAlertDialog(View view) {

        // Builds a new dialog only when none is showing; while one is open, the view passed in is
        // dropped.
        if (builder == null || (builder != null && !builder.isShowing())) {
            builder = new RewardPicSelectedDialog.Builder(this);
            builder.setContentView(view);
            builder.create().show();
            builder.setCancelable(true);
        }


    }

    @Override
    public void isAddTask(boolean add) {

    }

    @Override
    public void isRemoveTask(boolean remove) {

    }

    @Override
    public void isEditTask(boolean edit) {

    }

    @Override
    public void isAddRecommend(boolean addRecommend, int recommend_package_id, int package_id) {

        isAddRecommend = addRecommend;
        last_add_recommend_package_id = recommend_package_id;
        last_add_package_id = package_id;

    }

    @Override
    public void isRemoveRecommend(boolean removeRecommend, int recommend_package_id) {

        // Only the flag is kept; the package id is not used.
        isRemoveRecommend = removeRecommend;
    }

    /**
     * Shows each ad image at most once: the URL is saved before the dialog opens, and a URL
     * already stored is skipped.
     */
    public void showAdsDialog() {
        if (!getIsShow(SolsabexApplication.advertisement.getImage_url())) {
            setIsShow(SolsabexApplication.advertisement.getImage_url());
            showAlertDialog(initGetAdsShow());

        }
    }

    /**
     * Shows the current ad dialog without checking or updating the shown-URL record.
     */
    public void showNoviceDialog() {
        showAlertDialog(initGetAdsShow());
    }

    /**
     * Shows the ad whenever one is loaded, even if it was shown before, and records its URL.
     */
    public void showAbsAdsDialog() {
        if (SolsabexApplication.advertisement != null) {
            setIsShow(SolsabexApplication.advertisement.getImage_url());
            showAlertDialog(initGetAdsShow());
        }
    }

    /**
     * Reused buffer that getLocationInWindow fills with x and y.
     */
    int[] location = new int[2];

    /**
     * Returns the y coordinate of test_txt in window pixels, as last laid out, and logs it.
     */
    public int locationContainNotify() {
        test_txt.getLocationInWindow(location);      //获取在当前窗口内的绝对坐标
        int y = location[1];
        Log.e("TAG", "dbg-locationContainNotify--y=" + y);
        return y;
    }

    @ViewId(R.id.test_txt)
    private TextView test_txt;


}
