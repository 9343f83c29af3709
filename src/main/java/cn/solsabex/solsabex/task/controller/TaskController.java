/*
 * Wraps remote task and package service calls for callers that take a DataCallback: each method
 * sends its arguments to a service proxy, forwards any failure unchanged, and passes the success
 * value on, sometimes after side work. The constructor obtains both proxies from the HttpClient
 * singleton, and they are the only state the instance keeps. A few methods join network results
 * with a TaskDBcontroller: requestTaskWeekStatus stores week status, getPackageStatus compares
 * server package states with locally stored ids, getSyncTaskStatus applies sync records, and
 * get_package_execute_status writes task states on the app thread pool. doTask and
 * solsabex_api_disable_package also update shared user or change-manager state before reporting
 * success.
 */
package cn.solsabex.solsabex.task.controller;

import android.content.Context;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.PackagesProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.TaskProtocol;
import cn.solsabex.solsabex.protocol.response.ActivityImporant;
import cn.solsabex.solsabex.protocol.response.ActivityMy;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.DoTask;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.EnabledTask;
import cn.solsabex.solsabex.protocol.response.MemberMessage;
import cn.solsabex.solsabex.protocol.response.MemberMessageDetail;
import cn.solsabex.solsabex.protocol.response.MyUserPackage;
import cn.solsabex.solsabex.protocol.response.PackageExecuteStatus;
import cn.solsabex.solsabex.protocol.response.PackageStatus;
import cn.solsabex.solsabex.protocol.response.PackageTaskExecuteStatus;
import cn.solsabex.solsabex.protocol.response.PackageTasksStatus;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.ProductItem;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSetting;
import cn.solsabex.solsabex.protocol.response.RecommendTaskTool;
import cn.solsabex.solsabex.protocol.response.RecommendTaskWithCategory;
import cn.solsabex.solsabex.protocol.response.StsToken;
import cn.solsabex.solsabex.protocol.response.SyncTaskStatus;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.protocol.response.UserPackageRecord;
import cn.solsabex.solsabex.task.beam.DbShowBean;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import java.util.ArrayList;

import retrofit.client.Response;

public class TaskController {

    private static final String TAG = "PackagesController";
    /**
     * Proxy for task endpoints, used by every method except solsabex_api_disable_package.
     */
    private TaskProtocol mTaskProtocol;
    /**
     * Proxy for package endpoints, used only by solsabex_api_disable_package.
     */
    private PackagesProtocol mPackagesProtocol;

    /**
     * Both proxies are fetched here, so an instance is usable as soon as it is constructed;
     * results always arrive through ProtocolCallback, never as return values.
     */
    public TaskController() {
        mTaskProtocol = HttpClient.getInstance().getService(TaskProtocol.class);
        mPackagesProtocol = HttpClient.getInstance().getService(PackagesProtocol.class);
    }

    //获取某孩子的任务启用列表
    public void getTaskEnabled(final int child_id, final DataCallback<EnabledTask[]> callback) {
        // The array is handed on exactly as received, including null or empty.
        mTaskProtocol.getTaskEnabled(child_id, new ProtocolCallback<EnabledTask[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EnabledTask[] enabledTasks, Response response) {
                callback.success(enabledTasks);
            }
        });
    }

    //更新任务启用情况
    public void enableUserTasks(int child_id, String updateUserTasks, final DataCallback<EmptyResult> callback) {
        // updateUserTasks is sent as the caller built it; nothing here checks its format.
        mTaskProtocol.enableUserTasks(child_id, updateUserTasks, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
                callback.success(emptyResult);
            }
        });
    }

    //当前时间和上次请求的时间 跟新当前的任务状态
    public void requestTaskWeekStatus(final int child_id, final String taskTime, final DayAndWeek mDayAndWeek, final TaskDBcontroller mTaskDbController, final DataCallback<DbShowBean> callback) {
        // mDayAndWeek is not sent to the server; it is only used when the response is stored
        // locally, and on failure the database is not touched.
        mTaskProtocol.requestTaskWeekStatus(child_id, taskTime, new ProtocolCallback<PackageTasksStatus[]>() {
            @Override
            public void failure(ProtocolError error) {

                callback.failure(error);
            }


            @Override
            public void success(PackageTasksStatus[] resList, Response response) {
                // On this branch saveAndGetData receives the callback, so it alone is responsible
                // for reporting success; this method reports nothing further.
                if (resList != null && resList.length > 0) {
                    //存储 resList,返回任务列表数据
                    mTaskDbController.saveAndGetData(resList,mDayAndWeek,callback);
                } else {
                    // A null or empty response yields a bean with an empty, non-null list and the
                    // flag left false, so callers can iterate without a null check.
                    DbShowBean dbs =new DbShowBean();
                    dbs.setmData(new ArrayList<Object>());
                    callback.success(dbs);
                }
            }
        });
    }

    //完成任务，未完成任务 只上传一条数据
    /*
     * 参数如下：
        task_id：任务库中的任务Id
        task_date:任务发生的日期
        status:任务完成状态
        child_id:儿童id
    * */
    public void doTask(int child_id, String task_date,
                       int task_id, int status, final DataCallback<DoTask> callback) {
        // task_date and status are forwarded as given; nothing here validates them.
        mTaskProtocol.doTask(child_id, task_date, task_id, status, new ProtocolCallback<DoTask>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(DoTask doTask, Response response) {
                // The returned coin count is copied into the first child of the cached user info,
                // which is saved through updateUserInfo before the caller hears of success, so the
                // stored profile is current when the callback runs. A null user info, an empty
                // children array or a null response would throw here, and then no callback is
                // made.
                UserInfo userInfo =User.getUser().getUserInfo();
                userInfo.getChildren()[0].setV_coin(doTask.getV_coin());
                User.getUser().updateUserInfo(userInfo);
                callback.success(doTask);
            }
        });
    }

    //完成每日评估
    public void dayEvaluate(int child_id, String day_evaluate, int status, final DataCallback<DoTask> callback) {
        // Although it also receives a DoTask, this path leaves the cached user info unchanged,
        // unlike doTask.
        mTaskProtocol.dayEvaluate(child_id, day_evaluate, status, new ProtocolCallback<DoTask>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(DoTask doTask, Response response) {
                callback.success(doTask);
            }
        });
    }

    //获取推荐的任务
    public void getTasksRecommend(int child_id, int page_index, int page_size, final DataCallback<PagedList<RecommendTaskWithCategory>> callback) {
        // The paging values go to the server unchanged; the paged result is passed through as is.
        mTaskProtocol.getTasksRecommend(child_id, page_index, page_size, new ProtocolCallback<PagedList<RecommendTaskWithCategory>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<RecommendTaskWithCategory> recommendTaskWithCategory, Response response) {
                callback.success(recommendTaskWithCategory);
            }
        });
    }

    //删除用户定义的任务
    public void deleteUserTask(int child_id, int task_id, final DataCallback<EmptyResult> callback) {
        // Takes child_id before task_id; updateUserTask takes them in the opposite order.
        mTaskProtocol.deleteUserTask(child_id, task_id, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
                callback.success(emptyResult);
            }
        });
    }

    //添加用户自定义任务
    public void addUserTask(int child_id, String task_image, String task_name, final DataCallback<EmptyResult> callback) {
        // The image and name strings are sent as given, with no checks here.
        mTaskProtocol.addUserTask(child_id, task_image, task_name, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {

                callback.success(emptyResult);
            }
        });
    }

    //更新用户自定义任务
    public void updateUserTask(int task_id, int child_id, String task_image, String task_name, final DataCallback<EmptyResult> callback) {
        // task_id comes first here, unlike deleteUserTask and addUserTask, so argument order
        // matters when calling it.
        mTaskProtocol.updateUserTask(task_id, child_id, task_image, task_name, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
                callback.success(emptyResult);
            }
        });
    }

    //获取日期对应的日期和周数
    public void getWeekIndex(String date, final DataCallback<DayAndWeek> callback) {
        // Returns the same DayAndWeek type that the database-backed methods here accept.
        mTaskProtocol.get_week_index(date, new ProtocolCallback<DayAndWeek>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(DayAndWeek dayAndWeek, Response response) {
                callback.success(dayAndWeek);
            }
        });
    }

    //    获取包的最新状态?根据确认本地有的任务组的id 请求 包的状态
    public void getPackageStatus(final int child_id, Context context, final DayAndWeek mDayAndWeek, final DataCallback<Object> callback) {
        // Unlike the other database-backed methods, this one builds its own TaskDBcontroller from
        // the given context instead of taking one from the caller.
        final TaskDBcontroller mTaskDbController = new TaskDBcontroller(context);

        String package_ids = mTaskDbController.getPackageTaskIds();
        // A null id list becomes an empty string, so both the request and the later split always
        // have a string. Example: "" splits into [""], which never equals String.valueOf of any
        // id, so every package with status 1 then counts as new.
        if (package_ids == null) {
            package_ids = "";
        }
        // The final copy exists because package_ids is reassigned above and so cannot be captured
        // by the anonymous callback.
        final String packages_ids = package_ids;
        mTaskProtocol.get_package_status(package_ids, child_id, new ProtocolCallback<PackageStatus[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            // When packageStatus is null neither callback method runs, so the caller gets no
            // answer for that request.
            @Override
            public void success(PackageStatus[] packageStatus, Response response) {


                //检测是否有新包(是否包含更新报文的id)

                if (packageStatus != null) {
                    //删除任务，直接删除，查询
                    boolean hasAdd =false;
                    boolean hasRemove =false;
                    // Example with local ids "3,7" and server entries (3,status 1), (9,status 1),
                    // (7,status 0): 9 is missing locally, so hasAdd becomes true; 7 has a status
                    // other than 1, so its local status is deleted and hasRemove becomes true; 3
                    // is left alone.
                    for (PackageStatus ps : packageStatus) {
                        if (ps.getStatus() == 1) {
                            // An active package is counted as new when its id is not among the
                            // local ids. It is not stored here; it is only announced.
                            if(!java.util.Arrays.asList(packages_ids.split(",")).contains(String.valueOf(ps.getPackage_id()))){
                                hasAdd=true;
                                continue;
                            }
                        } else {
                            hasRemove = true;
                            // Deletion happens inside the loop, before the page is rebuilt below,
                            // so the rebuilt list no longer contains these packages.
                            mTaskDbController.deletePackageTaskStatus(ps.getPackage_id());
                        }
                    }

                    // Sent at most once per response, however many new packages were found.
                    if(hasAdd){
                        TaskChangeManager.getInstanceTaskManage().notifyAddTask();
                    }
                    // Stays null unless at least one package was removed.
                    DbShowBean dsb =null;

                    if(hasRemove) {
                        // The page is rebuilt from the database only after all deletions, so it
                        // reflects every removal in this response.
                        dsb = mTaskDbController.getShowToPageByData(mDayAndWeek);
                    }
                    // Success runs for every non-null response: with the rebuilt list if something
                    // was removed, otherwise with null even when hasAdd fired a notification, so
                    // callers must treat null as "no rebuilt list".
                    callback.success(dsb ==null?null:dsb.getmData());
                }
            }
        });
    }

    //    同步数据
    public void getSyncTaskStatus(final int child_id
            , long current_time
            , final DayAndWeek dayAndWeek
            , final TaskDBcontroller mTaskDbController
            , String syncstatus
            , final DataCallback<DbShowBean> callback) {
        // syncstatus is forwarded as the request body string exactly as the caller built it.
        mTaskProtocol.get_sync_task_status(child_id, syncstatus, new ProtocolCallback<SyncTaskStatus[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(SyncTaskStatus[] data, Response response) {
                // The page is rebuilt and delivered only when data is non-empty and syncTask
                // returns true.
                if (data != null && data.length > 0) {
                    if (mTaskDbController.syncTask(data)) {
                        // Unlike getPackageStatus, the whole bean is delivered here, not just its
                        // list. When the response is null or empty, or syncTask returns false, no
                        // callback of any kind is made.
                        callback.success(mTaskDbController.getShowToPageByData(dayAndWeek));
                    }
                }
            }
        });
    }

    public void get_package_execute_status(int child_id, final int package_id, final DayAndWeek mDayAndWeek, final TaskDBcontroller taskDbcontroller, final DataCallback<PackageExecuteStatus> callback) {
        // package_id is only used for the request; the stored rows come from the response's task
        // list.
        mTaskProtocol.get_package_execute_status(child_id, package_id, new ProtocolCallback<PackageExecuteStatus>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            // The database writes run on the application thread pool, so callback.success is
            // called from a pool thread rather than the thread that delivered the response;
            // callers that touch UI must switch threads themselves.
            @Override
            public void success(final PackageExecuteStatus data, Response response) {
                //存入数据库
                SolsabexApplication.getApp().threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each task state is written in turn before success is reported, so the
                        // caller gets the data only after all writes finish. A null response or
                        // null task array would throw inside the pool task, and then no callback
                        // is made.
                        for (PackageTaskExecuteStatus ptes : data.getTasks()) {
                            taskDbcontroller.getMaterialTaskStatus(ptes, mDayAndWeek);
                        }
                        callback.success(data);
                    }
                });


            }
        });
    }

    //禁用任务包
    public void solsabex_api_disable_package(int child_id, final int package_id, final DataCallback<EmptyResult> callback) {
        // Uses the packages proxy, unlike every other method in this class.
        mPackagesProtocol.solsabex_api_disable_package(child_id, package_id, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult data, Response response) {
                // Listeners are told to drop the recommended package before the caller's success
                // runs, so both see the same order of events; nothing is notified on failure.
                TaskChangeManager.getInstanceTaskManage().notifyRemoveRecommend(package_id);
                callback.success(data);
            }
        });
    }


    public void get_recommend_task_tools(int recommend_package_id, final DataCallback<RecommendTaskTool[]> callback ) {
        // The tools array is passed through unchanged.
        mTaskProtocol.get_recommend_task_tools(recommend_package_id, new ProtocolCallback<RecommendTaskTool[]>() {
            @Override
            public void success(RecommendTaskTool[] data, Response response) {
                callback.success(data);
            }

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }
        });

    }

    //-------------进入评论接口---------------------
    public void add_recommend_package_rate(int recommend_package_id, int package_id, int is_useful, final DataCallback<EmptyResult> callback) {
        // is_useful goes to the server as the raw int the caller gives.
        mTaskProtocol.add_recommend_package_rate(recommend_package_id, package_id, is_useful, new ProtocolCallback<EmptyResult>() {
            @Override
            public void success(EmptyResult data, Response response) {
                callback.success(data);
            }

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }
        });

    }

    public void add_recommend_package_comment(int recommend_package_id, int package_id, String content, final DataCallback<EmptyResult> callback) {
        // The comment text is sent unchanged; no length or emptiness check is made here.
        mTaskProtocol.add_recommend_package_comment(recommend_package_id, package_id, content, new ProtocolCallback<EmptyResult>() {
            @Override
            public void success(EmptyResult data, Response response) {
                callback.success(data);
            }

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }
        });

    }

    //获取sts_token
    public void get_sts_token(final DataCallback<StsToken> callback) {
        // The child id comes from the cached user's first baby rather than from a parameter; if
        // there is no first baby the call throws before any request is sent.
        mTaskProtocol.get_sts_token(User.getUser().getFirstBaby().getChild_id(), new ProtocolCallback<StsToken>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(StsToken stsToken, Response response) {
                callback.success(stsToken);
            }
        });
    }

    //获取详细任务记录
    public void get_user_package_records(int packageid, int child_id, final DataCallback<UserPackageRecord[]> callback) {
        // Takes packageid before child_id, the reverse of the order most methods here use.
        mTaskProtocol.get_user_package_records(packageid, child_id, new ProtocolCallback<UserPackageRecord[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(UserPackageRecord[] userPackageRecords, Response response) {

                callback.success(userPackageRecords);
            }
        });
    }

    //获取专用材料
    public void get_recommend_package_products(int recommend_package_id, final DataCallback<ProductItem[]> callback) {
        // The product array is handed on as received.
        mTaskProtocol.get_recommend_package_products(recommend_package_id, new ProtocolCallback<ProductItem[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(ProductItem[] productItems, Response response) {
                callback.success(productItems);
            }
        });

    }

    //用户定制任务包
    public void get_user_packages(int pageindex, int page_size, final DataCallback<PagedList<MyUserPackage>> callback) {
        // Only paging values are sent; no child id is passed for this list.
        mTaskProtocol.get_user_packages(pageindex, page_size, new ProtocolCallback<PagedList<MyUserPackage>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<MyUserPackage> myUserPackage, Response response) {
                callback.success(myUserPackage);
            }
        });
    }

    //木包简介
    public void get_recommend_package_setting(int recommend_package_id, final DataCallback<RecommendPackageSetting> callback) {
        // The setting object is passed through unchanged.
        mTaskProtocol.get_recommend_package_setting(recommend_package_id, new ProtocolCallback<RecommendPackageSetting>() {
            @Override
            public void failure(ProtocolError error) {

                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageSetting recommendPackageSetting, Response response) {
                callback.success(recommendPackageSetting);
            }
        });
    }

    //添加包使用记录
    public void add_user_package_record(int package_id,
                                        int child_id,
                                        String tag,
                                        String content,
                                        String photo_url,
                                        String audio_url,
                                        String video_url,
                                        final DataCallback<String> callback) {

        // All text and media URL arguments are forwarded as given, and the result arrives as a
        // plain String rather than a parsed object.
        mTaskProtocol.add_user_package_record(package_id, child_id, tag, content, photo_url, audio_url, video_url, new ProtocolCallback<String>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(String result, Response response) {
                callback.success(result);
            }
        });
    }

    //获取会员消息
    public void getMemberMessages(int pageindex, int page_size, final DataCallback<PagedList<MemberMessage>> callback) {
        // Paging values go straight to the server; the result is not cached.
        mTaskProtocol.get_member_messages(pageindex, page_size, new ProtocolCallback<PagedList<MemberMessage>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<MemberMessage> memberMessage, Response response) {
                callback.success(memberMessage);
            }
        });
    }

    //获取活动内容
    public void getMyActivity(int pageindex, int page_size, final DataCallback<PagedList<ActivityMy>> callback) {
        // Passes the paged activity list through unchanged.
        mTaskProtocol.get_activities(pageindex, page_size, new ProtocolCallback<PagedList<ActivityMy>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<ActivityMy> activityMy, Response response) {
                callback.success(activityMy);
            }
        });


    }

    //获取推荐包设置
    public void getRecommendPackageSettings(int child_id, final DataCallback<RecommendPackageSetting[]> callback) {
        // Returns every setting for the child in one array, with no paging.
        mTaskProtocol.get_recommend_package_settings(child_id, new ProtocolCallback<RecommendPackageSetting[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageSetting[] list, Response response) {
                callback.success(list);
            }
        });
    }

    //get_user_important_activities 获取重要日期
    public void getUserImportantActivities(int child_id, final DataCallback<ActivityImporant[]> callback){
        // The array of important activities is handed on as received.
        mTaskProtocol.get_user_important_activities(child_id, new ProtocolCallback<ActivityImporant[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(ActivityImporant[] acitImporantes, Response response) {
                callback.success(acitImporantes);
            }
        });
    }

    //获取会员消息详情
    public void getMemberMessageDetail(int child_id, final DataCallback<MemberMessageDetail> callback){
        // child_id is the only argument sent to the detail endpoint.
        mTaskProtocol.get_member_message_detail(child_id, new ProtocolCallback<MemberMessageDetail>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(MemberMessageDetail memberMessageDetail, Response response) {
                callback.success(memberMessageDetail);
            }
        });
    }

    //获取会员及孩子信息
    public void getUserInfo(int child_id,final DataCallback<UserInfo> callback){
        // The returned UserInfo is only passed to the caller; unlike doTask, the cached User is
        // not updated here.
        mTaskProtocol.get_member_with_children(child_id, new ProtocolCallback<UserInfo>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(UserInfo userInfos, Response response) {
                callback.success(userInfos);
            }
        });

    }

}
