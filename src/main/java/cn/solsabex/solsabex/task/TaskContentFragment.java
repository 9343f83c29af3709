/*
 * Shows one seven-day task table: a header of dates ending at the "time" argument and a
 * RecyclerView of task rows for that week. Loading is a chain. getDayAndWeek fetches the week
 * index into dayAndWeektask. getNativeData then reads the local database on the application thread
 * pool and falls back to getNetData when local rows are missing or flagged stale. Every result is
 * posted through mHandler so the adapter and the empty-state text change on the main thread. Flags
 * set by TaskChangeManager callbacks later decide, in checkSysTask, whether to refetch, reload
 * locally or upload pending statuses.
 */
package cn.solsabex.solsabex.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.DoTask;
import cn.solsabex.solsabex.protocol.response.PackageTasksStatus;
import cn.solsabex.solsabex.protocol.response.TaskStatus;
import cn.solsabex.solsabex.task.adapter.TaskContentAdapter;
import cn.solsabex.solsabex.task.beam.DbShowBean;
import cn.solsabex.solsabex.task.beam.SyncTaskStatusUpParam;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;

import data53.common.util.AppUtil;
import data53.common.util.StringUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// 某一周的任务表, 包括周内每天任务内容
@Layout(R.layout.fragment_task_content)
public class TaskContentFragment extends BaseFragment implements TaskChangeManager.RecommendTaskChangeMangerImp {
    private static final String TAG =TaskContentFragment.class.getName();
    // 日期标题
    @ViewId(R.id.tv_day_1)
    private TextView mDay1Tv;

    /**
     * Week index returned by the server; it stays null until getDayAndWeek succeeds and is passed
     * to every database query and network request below, so those must run after that success.
     */
    private DayAndWeek dayAndWeektask;

    @ViewId(R.id.tv_day_2)
    private TextView mDay2Tv;

    @ViewId(R.id.tv_day_3)
    private TextView mDay3Tv;

    @ViewId(R.id.tv_day_4)
    private TextView mDay4Tv;

    @ViewId(R.id.tv_day_5)
    private TextView mDay5Tv;

    @ViewId(R.id.tv_day_6)
    private TextView mDay6Tv;

    @ViewId(R.id.tv_day_7)
    private TextView mDay7Tv;

    // 星期提示
    @ViewId(R.id.tv_day_tip_1)
    private TextView mDay1TipTv;

    @ViewId(R.id.tv_day_tip_2)
    private TextView mDay2TipTv;

    @ViewId(R.id.tv_day_tip_3)
    private TextView mDay3TipTv;

    @ViewId(R.id.tv_day_tip_4)
    private TextView mDay4TipTv;

    @ViewId(R.id.tv_day_tip_5)
    private TextView mDay5TipTv;

    @ViewId(R.id.tv_day_tip_6)
    private TextView mDay6TipTv;

    @ViewId(R.id.tv_day_tip_7)
    private TextView mDay7TipTv;

    //日期布局
    private TextView[] mDaysTv = new TextView[7];

    /**
     * Filled in initDateTitle; index 0 is the earliest day and 6 the argument day, matching
     * mDateTimes and mDaysTv.
     */
    private TextView[] mDaysTipTv = new TextView[7];

    /**
     * Visible from onViewCreated until a load finishes; its text is switched between the loading
     * and empty messages by the load paths.
     */
    @ViewId(R.id.no_play_txt)
    private TextView no_play_txt;
    /**
     * Shown only after the week index request fails; clicking it reruns getDayAndWeek through
     * click.
     */
    @ViewId(R.id.click_to_re_load_txt)
    private TextView mClickToReloadTxt;

    /**
     * Created in onViewCreated on the main thread, so runnables posted from pool threads and
     * network callbacks run on the UI thread.
     */
    private Handler mHandler;

    // 日期时间戳
    private long[] mDateTimes = new long[7];

    // 任务列表
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    /**
     * Built in initDateBody with mCurTimeIndex, which is why initDateTitle must run first.
     */
    private TaskContentAdapter mAdapter;
    private TaskController mController = new TaskController();

    // recycle view data
    private List<Object> mData = new ArrayList<>();

    /**
     * Created in onViewCreated and then queried from pool threads, so no load may start before the
     * view exists.
     */
    private TaskDBcontroller mDbcontroller;//数据库

    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms, used to step back one calendar day at a time from the
     * argument date.
     */
    public static final long DAY_TIME = 86400000;

    private long lastChangeOperation = 0;

    /**
     * Set to 100 minus the "position" argument; onResume starts loading only when it is below 2.
     * Position 100 gives 0 and 99 gives 1, so both load; position 97 gives 3 and waits for
     * toHandlerOnResume.
     */
    int dec = 0;
    /**
     * Armed by isAddRecommend and consumed once by addTaskRefresh, which scrolls to the last row
     * and clears it.
     */
    boolean isScrollBottom = false;

    // 是否初始化数据
    private boolean isInitial = false;
    private boolean onResumeIsHandle = false;
    /**
     * These change flags are written by the TaskChangeManager callbacks at the bottom and read and
     * reset only by checkSysTask.
     */
    private boolean isTaskAdd = false;
    private boolean isTaskRemove = false;
    private boolean isTaskEdit = false;
    private boolean isAddRecommend = false;
    private boolean isRemoveRecommend = false;

    /**
     * The "time" argument is required by getTime, getDayAndWeek and initDateTitle; "data" is
     * stored only when non-null.
     */
    public static TaskContentFragment newInstance(long time, PackageTasksStatus data, int position) {
        TaskContentFragment fragment = new TaskContentFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        bundle.putInt("position", position);
        if (data != null) {
            bundle.putSerializable("data", data);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so this fragment receives task-change callbacks even
        // while its view is gone.
        TaskChangeManager.getInstanceTaskManage().regTaskManager(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The database controller, handler and date arrays must exist before any load; the order
        // matters because initDateTitle sets mCurTimeIndex for the adapter created in
        // initDateBody.
        mDbcontroller = new TaskDBcontroller(getActivity());
        dec = 100 - getArguments().getInt("position");
        mHandler = new Handler();
        no_play_txt.setVisibility(View.VISIBLE);
        // 初始化日期提示
        initDateTitle();
        // 初始化数据列表
        initDateBody();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskChangeManager.getInstanceTaskManage().unRegTaskManager(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    //  任务表主体部分
    private void initDateBody() {
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the current-day column index (6 or -1) once at construction,
        // together with the shared mData list.
        mRecyclerView.setAdapter(mAdapter = new TaskContentAdapter(mCurTimeIndex,mData,getContext()));
    }

    public void showNewJoin()
    {
        // Scrolls to the last row; with an empty list the position passed is -1.
        mRecyclerView.scrollToPosition(mData.size()-1);
    }

    public void getDayAndWeek() {
        // The argument date is formatted with DateUtil.FORMAT. A failure shows the reload text and
        // hides the empty message; a success stores the week and continues with getNativeData.
        mController.getWeekIndex(DateUtil.FORMAT.format(AppUtil.getTime(getArguments().getLong("time"))),
                new DataCallback<DayAndWeek>(getActivity())
                {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error)
                    {
                        super.failure(error);
                        mClickToReloadTxt.setVisibility(View.VISIBLE);
                        no_play_txt.setVisibility(View.GONE);
                    }

                    @Override
                    public void success(DayAndWeek data)
                    {
                        mClickToReloadTxt.setVisibility(View.GONE);
                        dayAndWeektask = data;
                        getNativeData();

                    }
                });
    }

    private void setRecyclerViewScrollChangeListener() {
        mRecyclerView.scrollTo(0, 100);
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
     * Reloads from the database only and never falls back to the network; an empty result shows
     * the "not planned" message.
     */
    private void getNativeDataByRemove() {
        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final DbShowBean dsb = mDbcontroller.getShowToPageByData(dayAndWeektask);
                // mData is replaced on the pool thread; the adapter only sees it inside the posted
                // runnable.
                mData = dsb.getmData();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mData.size() <= 0) {
                            no_play_txt.setText(getResources().getText(R.string.table_not_play_msg));
                            no_play_txt.setVisibility(View.VISIBLE);
                        } else {
                            no_play_txt.setVisibility(View.GONE);
                        }
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChangedMy();
                    }
                });
            }
        });
    }

    /**
     * Shows local data when it exists; otherwise it defers to getNetData, whose own callback
     * updates the UI.
     */
    private void getNativeData() {
        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final DbShowBean dsb = mDbcontroller.getShowToPageByData(dayAndWeektask);
                mData = dsb.getmData();
                // A null or empty list, or a DbShowBean that reports isGetNet, sends the load to
                // the server instead of showing stale rows.
                if (mData == null || mData.size() == 0 || dsb.isGetNet()) {
                    getNetData();
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mData.size() <= 0) {
                                no_play_txt.setText(getResources().getString(R.string.table_loding));
                                no_play_txt.setVisibility(View.VISIBLE);
                            } else {
                                no_play_txt.setVisibility(View.GONE);
                            }
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChangedMy();
                            // Scrolls to the bottom once when the last change added recommended
                            // tasks.
                            addTaskRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs only on the main thread inside posted runnables; it does nothing unless isAddRecommend
     * armed the flag.
     */
    private void addTaskRefresh() {
        if (isScrollBottom) {
            mRecyclerView.scrollTo(0, mRecyclerView.getScrollY());
            mRecyclerView.scrollToPosition(mData.size() - 1);
            isScrollBottom = false;
        }
    }

    /**
     * Additions take priority and need fresh server data. Removals and edits are already in the
     * database, so a local reload is enough. With no pending change, a non-empty table is synced.
     * Each branch clears its flags after starting its load.
     */
    private void checkSysTask() {

        if (isTaskAdd || isAddRecommend) {
            getNetData();
            isTaskAdd = false;
            isAddRecommend = false;
        } else if (isRemoveRecommend || isTaskRemove || isTaskEdit) {
           getNativeData();
            isRemoveRecommend = false;
            isTaskRemove = false;
            isTaskEdit = false;
        } else {

            if (mData.size() > 0) {
                doSyncTableData();
            }
        }
    }

    /**
     * Collects locally stored statuses for this week, serialises them with Gson and uploads them.
     * The table is refetched when the server's DbShowBean is null or asks for it. With nothing to
     * upload, it fetches from the network directly.
     */
    public void doSyncTableData() {
        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<SyncTaskStatusUpParam> stlist = mDbcontroller.getSyncTaskStatus(dayAndWeektask);
                if (stlist.size() > 0) {
                    Gson gson = new Gson();
                    String taskStatus = gson.toJson(stlist);
                    // Uses the first child of the current user and the argument date truncated to
                    // midnight.
                    mController.getSyncTaskStatus(User.getUser().getFirstBaby().getChild_id(), getTime(),
                            dayAndWeektask, mDbcontroller,
                            taskStatus,new DataCallback<DbShowBean>(getActivity()) {
                                @Override
                                public void success(DbShowBean data) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the main thread through mHandler; a non-null
                                            // result without isGetNet leaves the current list as
                                            // it is.
                                            if (data == null || data.isGetNet()) {
                                                getNetData();
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    getNetData();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first load has been started, returning to the page hides the placeholder
        // instead of loading again.
        if (isInitial) {
            no_play_txt.setVisibility(View.GONE);
        }

        Log.e(TAG, "joy-TaskContentFragment-onResume-position=" + getArguments().getInt("position") + " isInitial=" + isInitial + " dec=" + dec);
        // Only fragments at position 99 or higher (dec 0 or 1) load on resume; isInitial
        // guarantees the load starts once.
        if (dec < 2 && !isInitial) {
            getDayAndWeek();
            isInitial = true;
        }
        this.onResumeIsHandle = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "joy-TaskContentFragment-onAttach-position=" + getArguments().getInt("position") + " isInitial=" + isInitial + " dec=" + dec);
    }

    private void getRecheckAll() {
        checkSysTask();
    }

    /**
     * Lets the owner start the first load for a page that onResume skipped; isInitial again
     * prevents a second start.
     */
    public void toHandlerOnResume() {
        if (!isInitial) {
            getDayAndWeek();
            isInitial = true;
        } else {
            no_play_txt.setVisibility(View.GONE);
        }
        if (dayAndWeektask != null) {
            getRecheckAll();
        }
    }

    // 请求网络数据并刷新列表
    private void getNetData() {
        ChildrenInfo info = User.getUser().getFirstBaby();
        mController.requestTaskWeekStatus(info.getChild_id(),
                DateUtil.FORMAT.format(getTime()),
                dayAndWeektask, mDbcontroller, new DataCallback<DbShowBean>(getActivity()) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error)
                    {
                        super.failure(error);
                        // The empty-state text is touched only when the error message equals this
                        // exact string; every other failure gets only the base handling.
                        if (error.msg.equals("返回数据格式错误!"))
                        {
                            if (mData.size() <= 0) {
                                no_play_txt.setText(R.string.table_not_play_msg);
                                no_play_txt.setVisibility(View.VISIBLE);
                            } else {
                                no_play_txt.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void success(DbShowBean data) {
                        // mData is assigned in the callback before the posted runnable refreshes
                        // the adapter with it.
                        mData = data.getmData();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mData.size() <= 0) {

                                    // The text is not set here, so the placeholder shows whatever
                                    // message was last assigned.
                                    no_play_txt.setVisibility(View.VISIBLE);
                                } else {
                                    no_play_txt.setVisibility(View.GONE);
                                }
                                mAdapter.setData(mData);
                                mAdapter.notifyDataSetChangedMy();
                                addTaskRefresh();
                            }
                        });

                    }
                });
    }


    /**
     * 自定义旋转动画
     */
    public Animation getWeekAnim(boolean reverse) {
        // Rotates about the view's centre from 0 to 359 degrees, or from 359 to 0 when reverse is
        // true, once, in 800 ms, at constant speed from the linear interpolator.
        RotateAnimation animation = new RotateAnimation(reverse ? 359 : 0, !reverse ? 359 : 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setDuration(800);
        return animation;
    }

    /**
     * Sends one task's status change for one day; v is that day's flower icon and is re-enabled in
     * both callbacks.
     */
    private void doTask(final int childId, String task_date, final int task_id, final int status, final int position, final int index, final ImageView v) {
        mController.doTask(childId, task_date, task_id, status,
                new DataCallback<DoTask>(getActivity()) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        v.setEnabled(true);
                        // Restores the icon the failed request would have replaced. A requested
                        // status of 1 reverts to the unfilled flower, the plain one in today's
                        // column (index == mCurTimeIndex) and the gray one elsewhere. Any other
                        // status reverts to the filled flower.
                        if (status == 1) {
                            if (index == mCurTimeIndex) {
                                v.setImageResource(R.mipmap.ic_normal_flower_null);
                            } else {
                                v.setImageResource(R.mipmap.ic_normal_flower_gray);
                            }
                        } else {
                            v.setImageResource(R.mipmap.ic_flower);
                        }

                        // For error code 130013 the stored status of task_id is deleted and the
                        // list is rebuilt from the database before the base failure handling runs.
                        if (error.code == 130013) {
                            SolsabexApplication.getApp().threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mDbcontroller.delTaskStatus(task_id);
                                    final DbShowBean dsb = mDbcontroller.getShowToPageByData(dayAndWeektask);
                                    mData = dsb.getmData();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mData.size() <= 0) {
                                                no_play_txt.setVisibility(View.VISIBLE);
                                            } else {
                                                no_play_txt.setVisibility(View.GONE);
                                            }
                                            mAdapter.setData(mData);
                                            mAdapter.notifyDataSetChangedMy();
                                            addTaskRefresh();
                                        }
                                    });
                                }
                            });
                        }
                        super.failure(error);
                    }

                    @Override
                    public void success(DoTask data) {
                        v.setEnabled(true);
                        int dayStatus;
                        // Status -1 maps to 0 and any other status to 1; the value goes into the
                        // view tag and into the row's task_status string at the day index.
                        if (status == -1) {
                            dayStatus = 0;
                        } else {
                            dayStatus = 1;
                        }
                        v.setTag(R.id.tag_status, dayStatus);
                        v.setEnabled(true);
                        SolsabexApplication.getApp().threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Persisted on the pool thread while the in-memory row is updated
                                // directly below.
                                mDbcontroller.saveDoTaskBack(data);
                            }
                        });

                        // The item at position must be a TaskStatus and the parent fragment a
                        // TaskTableFragment, or the casts throw ClassCastException. The coin total
                        // from the response is forwarded to that parent.
                        TaskStatus taskStatus = (TaskStatus) mAdapter.getData().get(position);
                        String taskSt = taskStatus.getTask_status();
                        String changeStatus = StringUtil.charValueOf(index, taskSt, dayStatus + "");
                        taskStatus.setTask_status(changeStatus);
                        //更新金币
                        ((TaskTableFragment) getParentFragment()).updateVCoin(data.getV_coin());

                    }
                });
    }

    /**
     * Sends a day evaluation; success is ignored and failure gets the default DataCallback
     * handling.
     */
    private void dayEvaluate(int childId, String day_evaluate, int status) {
        mController.dayEvaluate(childId, day_evaluate, status,
                new DataCallback<DoTask>(getActivity()) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(DoTask data) {
                    }
                });
    }


    // 初始化日期提示栏
    private void initDateTitle() {
        mDaysTv[0] = mDay1Tv;
        mDaysTv[1] = mDay2Tv;
        mDaysTv[2] = mDay3Tv;
        mDaysTv[3] = mDay4Tv;
        mDaysTv[4] = mDay5Tv;
        mDaysTv[5] = mDay6Tv;
        mDaysTv[6] = mDay7Tv;

        mDaysTipTv[0] = mDay1TipTv;
        mDaysTipTv[1] = mDay2TipTv;
        mDaysTipTv[2] = mDay3TipTv;
        mDaysTipTv[3] = mDay4TipTv;
        mDaysTipTv[4] = mDay5TipTv;
        mDaysTipTv[5] = mDay6TipTv;
        mDaysTipTv[6] = mDay7TipTv;


        // 从最后一天开始往前添加
        long curTime = getTime();
        // 添加日期标题
        mDateTimes[6] = curTime;
        // Column 6 is the argument day truncated to local midnight, and the other columns count
        // back from it.
        mDaysTv[6].setText(DateUtil.FORMAT_DAY.format(mDateTimes[6]));
        mDaysTipTv[6].setText(DateUtil.getWeekOfDate(new Date(mDateTimes[6])));
        //更改现在日期按钮样式
        if (getCurTime() == mDateTimes[6]) {
            // Only the last column can be today, because its time is compared with today's
            // midnight. A match highlights it; otherwise -1 tells the adapter no column is today.
            mCurTimeIndex = 6;
            mDaysTv[6].setBackgroundResource(R.drawable.circle_cur_day);
            mDaysTv[6].setTextColor(getResources().getColor(R.color.primary));
        } else {
            mCurTimeIndex = -1;
        }
        for (int i = 5; i >= 0; i--) {
            // Each column lies (6 - i) days before the last. For i = 0 that is curTime - 6 ×
            // 86400000, six days earlier.
            mDateTimes[i] = curTime - DAY_TIME * (6 - i);
            mDaysTv[i].setText(DateUtil.FORMAT_DAY.format(mDateTimes[i]));
            mDaysTipTv[i].setText(DateUtil.getWeekOfDate(new Date(mDateTimes[i])));
        }
    }


    /**
     * Holds 6 or -1 after initDateTitle; it is read when the adapter is created and when doTask
     * restores an icon.
     */
    private int mCurTimeIndex = -1;

    /**
     * Recolors the date text and the first child of its parent view with the same color.
     */
    private void setDateTitleColor(int index) {
        mDaysTv[index].setTextColor(mDaysTv[index].getResources().getColor(R.color.item_font_color1));
        ((TextView) ((ViewGroup) mDaysTv[index].getParent()).getChildAt(0)).setTextColor(getResources().getColor(R.color.item_font_color1));
    }

    // 获取当前时间(保留到年月日)
    private long getCurTime() {
        // Today truncated to local midnight in the default time zone, so it can equal getTime
        // exactly when the argument falls on today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 获取参数中的时间(保留到年月日)
    private long getTime() {
        // The "time" argument truncated to local midnight, used as the last day of the table and
        // as the date sent to the server.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong("time"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public void isAddTask(boolean add) {
        // The callbacks only record the change; nothing reloads until checkSysTask reads the
        // flags.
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
        // Adding recommended tasks also arms the one-shot scroll to the bottom after the next
        // refresh.
        isAddRecommend = addRecommend;
        isScrollBottom = addRecommend;
    }

    @Override
    public void isRemoveRecommend(boolean removeRecommend, int recommend_package_id) {
        isRemoveRecommend = removeRecommend;
    }
}
