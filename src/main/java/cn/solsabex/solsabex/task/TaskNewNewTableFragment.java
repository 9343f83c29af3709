/*
 * The home tab: a header with the child's avatar, nickname and V-coin count above one list of the
 * child's enabled packages (TaskRoot headers) and their tasks (TaskStatus rows) for today, drawn
 * by CategoryNewAdapter. Loading follows TaskContentFragment: the week index for today, then the
 * local database, falling back to /v2/get_tasks_status when it is empty or stale. On return
 * (toHandlerNowOnResume) the TaskChangeManager flags pick a refetch or a local reload; with no
 * change the package states (/v2/get_package_status) and the day statuses (/v2/sync_task_status)
 * are synced.
 */
package cn.solsabex.solsabex.task;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.TaskRoot;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.task.adapter.CategoryNewAdapter;
import cn.solsabex.solsabex.task.beam.DbShowBean;
import cn.solsabex.solsabex.task.beam.SyncTaskStatusUpParam;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Layout(R.layout.fragment_task_new_table)
public class TaskNewNewTableFragment extends BaseFragment implements
        User.OnUserInfoUpdate, TaskChangeManager.RecommendTaskChangeMangerImp {
    @ViewId(R.id.iv_baby_avatar)
    private CircleImageView mAvatarIv;
    @ViewId(R.id.tv_baby_nickname)
    private TextView mBabyNicknameTv;
    @ViewId(R.id.tv_v_coin)
    private TextView mVCoinTv;
    @ViewId(R.id.v_coin_imv)
    private ImageView mVCoinImg;
    @ViewId(R.id.lv_content)
    private ListView mListView;
    @ViewId(R.id.no_play_txt)
    private TextView no_play_txt;
    @ViewId(R.id.click_to_re_load_txt)
    private TextView mClickToReloadTxt;

    private TaskController mController = new TaskController();
    private TaskDBcontroller mDbcontroller;
    private Handler mHandler;
    /**
     * Today's week index; null until getDayAndWeek succeeds, and every load below needs it.
     */
    private DayAndWeek dayAndWeektask;
    private List<Object> mData = new ArrayList<>();
    private CategoryNewAdapter mAdapter;
    /**
     * The first group header, handed in by the adapter whenever it binds position 0; the flower
     * animation starts below it when the lit package's own header is off screen.
     */
    private View mFirstView;
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    // Set by the TaskChangeManager callbacks, read and reset by checkSysTask.
    private boolean isTaskAdd = false;
    private boolean isTaskRemove = false;
    private boolean isTaskEdit = false;
    private boolean isAddRecommend = false;
    private boolean isRemoveRecommend = false;

    public static TaskNewNewTableFragment newInstance() {
        return new TaskNewNewTableFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User.getUser().reg(this);
        TaskChangeManager.getInstanceTaskManage().regTaskManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        User.getUser().unreg(this);
        TaskChangeManager.getInstanceTaskManage().unRegTaskManager(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PAGE_ID = "03-01";
        mDbcontroller = new TaskDBcontroller(getActivity());
        mHandler = new Handler();
        onUpdateChildInfo(User.getUser().getFirstBaby());
        no_play_txt.setText(R.string.table_loding);
        no_play_txt.setVisibility(View.VISIBLE);
        getDayAndWeek();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad dialog is offered only while the home tab is the one shown.
        if (((MainTabActivity) getActivity()).getCurrentFragment() == this) {
            ((MainTabActivity) getActivity()).showNotice();
        }
        toHandlerNowOnResume();
    }

    @OnClick({R.id.click_to_re_load_txt})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.click_to_re_load_txt:
                getDayAndWeek();
                break;
        }
    }

    /**
     * Refreshes the list on return to the tab; does nothing before the first load has the week.
     */
    public void toHandlerNowOnResume() {
        if (dayAndWeektask != null) {
            updateVCoin(User.getUser().getFirstBaby().getV_coin());
            checkSysTask();
        }
    }

    private void getDayAndWeek() {
        mController.getWeekIndex(DateUtil.FORMAT.format(getCurTime()), new DataCallback<DayAndWeek>(getActivity()) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mClickToReloadTxt.setVisibility(View.VISIBLE);
                no_play_txt.setVisibility(View.GONE);
            }

            @Override
            public void success(DayAndWeek data) {
                mClickToReloadTxt.setVisibility(View.GONE);
                no_play_txt.setVisibility(View.VISIBLE);
                dayAndWeektask = data;
                mListView.setAdapter(mAdapter = new CategoryNewAdapter(getActivity(), mData, mController, getCurTime(),
                        dayAndWeektask, mDbcontroller, mHandler, TaskNewNewTableFragment.this));
                getNativeData();
            }
        });
    }

    /**
     * Additions need fresh server data; removals and edits are already in the database; with no
     * change the package states are checked and then the day statuses synced.
     */
    private void checkSysTask() {
        if (isTaskAdd || isAddRecommend) {
            isTaskAdd = false;
            isAddRecommend = false;
            getNetData();
        } else if (isRemoveRecommend || isTaskRemove || isTaskEdit) {
            isRemoveRecommend = false;
            isTaskRemove = false;
            isTaskEdit = false;
            getNativeData();
        } else {
            getPackageStatus();
        }
    }

    /**
     * Reads the local database on the pool (the adapter also calls it from a pool thread) and
     * asks the server when nothing is stored or the stored weeks do not match.
     */
    public void getNativeData() {
        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                DbShowBean dsb = mDbcontroller.getShowToPageByData(dayAndWeektask);
                if (dsb.getmData().size() == 0 || dsb.isGetNet()) {
                    getNetData();
                } else {
                    showData(dsb.getmData());
                }
            }
        });
    }

    private void getNetData() {
        mController.requestTaskWeekStatus(User.getUser().getFirstBaby().getChild_id(),
                DateUtil.FORMAT.format(getCurTime()), dayAndWeektask, mDbcontroller,
                new DataCallback<DbShowBean>(getActivity()) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        showData(mData);
                    }

                    @Override
                    public void success(DbShowBean data) {
                        showData(data.getmData());
                    }
                });
    }

    /**
     * Packages stopped elsewhere are dropped from the database by the controller, which then hands
     * back the rebuilt list; a package started elsewhere raises isAddTask, so the list is fetched.
     */
    private void getPackageStatus() {
        mController.getPackageStatus(User.getUser().getFirstBaby().getChild_id(), getActivity(), dayAndWeektask,
                new DataCallback<Object>(getActivity()) {
                    @Override
                    public void success(Object data) {
                        if (isTaskAdd) {
                            isTaskAdd = false;
                            getNetData();
                        } else if (data != null) {
                            showData((List<Object>) data);
                        } else if (mData.size() > 0) {
                            doSyncTableData();
                        }
                    }
                });
    }

    /**
     * Uploads the stored update times of this and last week; the server answers with the statuses
     * changed elsewhere, which the controller writes before handing back the page.
     */
    private void doSyncTableData() {
        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<SyncTaskStatusUpParam> stlist = mDbcontroller.getSyncTaskStatus(dayAndWeektask);
                if (stlist.size() > 0) {
                    mController.getSyncTaskStatus(User.getUser().getFirstBaby().getChild_id(), getCurTime(),
                            dayAndWeektask, mDbcontroller, new Gson().toJson(stlist), new DataCallback<DbShowBean>(getActivity()) {
                                @Override
                                public void success(DbShowBean data) {
                                    if (data.isGetNet()) {
                                        getNetData();
                                    } else {
                                        showData(data.getmData());
                                    }
                                }
                            });
                } else {
                    getNetData();
                }
            }
        });
    }

    private void showData(final List<Object> data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                mData = data;
                if (mData.size() <= 0) {
                    no_play_txt.setText(R.string.table_not_play_msg);
                    no_play_txt.setVisibility(View.VISIBLE);
                } else {
                    no_play_txt.setVisibility(View.GONE);
                }
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setFirstView(View firstView) {
        mFirstView = firstView;
    }

    /**
     * Called after a flower was lit: the header takes the child's V-coin, which TaskController
     * stored with the do_task answer, and a flower flies from the package's header to the coin.
     */
    public void showAddFlower(int package_id) {
        updateVCoin(User.getUser().getFirstBaby().getV_coin());
        View from = mFirstView;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            Object o = mAdapter.getItem(mListView.getFirstVisiblePosition() + i);
            if (o instanceof TaskRoot && ((TaskRoot) o).getPackage_id() == package_id) {
                from = mListView.getChildAt(i);
                break;
            }
        }
        if (from == null) return;
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationInWindow(start);
        start[1] += from.getHeight();
        mVCoinImg.getLocationInWindow(end);

        final ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        final ImageView flower = new ImageView(getActivity());
        flower.setImageResource(R.mipmap.ic_flower);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mVCoinImg.getWidth(), mVCoinImg.getHeight());
        lp.leftMargin = start[0] + from.getWidth() / 2;
        lp.topMargin = start[1];
        rootView.addView(flower, lp);
        TranslateAnimation anim = new TranslateAnimation(0, end[0] - lp.leftMargin, 0, end[1] - lp.topMargin);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(flower);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flower.startAnimation(anim);
    }

    public void updateVCoin(int vCoin) {
        mVCoinTv.setText(getResources().getString(R.string.v_coin, vCoin));
    }

    // 今天零点
    private long getCurTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onUpdate(UserInfo userInfo) {
        onUpdateChildInfo(User.getUser().getFirstBaby());
    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo info) {
        if (isAdded() && getView() != null) {
            mBabyNicknameTv.setText(info.getNickname());
            SolsabexApplication.getImageLoader(getActivity()).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
            updateVCoin(info.getV_coin());
        }
    }

    @Override
    public void isAddTask(boolean add) {
        isTaskAdd = add;
    }

    @Override
    public void isRemoveTask(boolean remove) {
        isTaskRemove = remove;
    }

    @Override
    public void isEditTask(boolean edit) {
        isTaskEdit = edit;
    }

    @Override
    public void isAddRecommend(boolean addRecommend, int recommend_package_id, int package_id) {
        isAddRecommend = addRecommend;
    }

    @Override
    public void isRemoveRecommend(boolean removeRecommend, int recommend_package_id) {
        isRemoveRecommend = removeRecommend;
    }
}
