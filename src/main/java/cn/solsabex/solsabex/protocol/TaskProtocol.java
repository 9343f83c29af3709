/*
 * Declares the Retrofit 1 interface for task, package, message and activity requests, each a
 * form-encoded POST whose @Field names become the body keys. Every method returns void and ends in
 * a ProtocolCallback, so Retrofit runs the request asynchronously and hands the parsed reply to
 * that callback typed by its generic argument. Paged lists come back wrapped in PagedList,
 * collections as arrays, and write-only calls as EmptyResult. Primitive int arguments are always
 * sent, while Retrofit 1 omits a String field whose value is null.
 */
package cn.solsabex.solsabex.protocol;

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

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface TaskProtocol {

    /**
     * Paging is passed through unchanged; the base of page_index is set by the server, and the
     * reply wraps RecommendTaskWithCategory items in a PagedList.
     */
    @FormUrlEncoded
    @POST("/v1/get_tasks_recommend")
    void getTasksRecommend(
            @Field("child_id") int childId,
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<RecommendTaskWithCategory>> callback);

    /**
     * Returns the child's enabled tasks as a plain array rather than a PagedList, so the whole set
     * arrives in one reply.
     */
    @FormUrlEncoded
    @POST("/v1/get_tasks_enabled")
    void getTaskEnabled(
            @Field("child_id") int childId,
            ProtocolCallback<EnabledTask[]> callback);

    /**
     * Shares the DoTask reply type with doTask, so one result handler can serve both calls.
     */
    @FormUrlEncoded
    @POST("/v1/day_evaluate")
    void dayEvaluate(
            @Field("child_id") int childId,
            @Field("day_evaluate") String day_evaluate,
            @Field("status") int status,
            ProtocolCallback<DoTask> callback);

    /**
     * tasks travels as one string field, so the caller must build its full encoding before the
     * call; the reply carries no data.
     */
    @FormUrlEncoded
    @POST("/v2/enable_user_tasks")
    void enableUserTasks(
            @Field("child_id") int child_id,
            @Field("tasks") String tasks,
            ProtocolCallback<EmptyResult> callback);

    /**
     * The date goes as a string and the status as an int; the DoTask reply echoes the task fields
     * along with is_success.
     */
    @FormUrlEncoded
    @POST("/v2/do_task")
    void doTask(
            @Field("child_id") int child_id,
            @Field("task_date") String task_date,
            @Field("task_id") int task_id,
            @Field("status") int status,
            ProtocolCallback<DoTask> callback);

    /**
     * tasks_data is a single pre-encoded string, and the reply holds one SyncTaskStatus per entry
     * the server returns.
     */
    @FormUrlEncoded
    @POST("/v2/sync_task_status")
    void get_sync_task_status(
            @Field("child_id") int child_id,
            @Field("tasks_data") String tasks_data,
            ProtocolCallback<SyncTaskStatus[]> callback);

    /**
     * Plural form keyed by child; compare get_recommend_package_setting below, which fetches one
     * setting by recommend_package_id.
     */
    @FormUrlEncoded
    @POST("/v2/get_recommend_package_settings")
    void get_recommend_package_settings(
            @Field("child_id") int child_id,
            ProtocolCallback<RecommendPackageSetting[]> callback);

    /**
     * package_ids is one string field holding every id, so its separator is fixed by the caller,
     * not by Retrofit.
     */
    @FormUrlEncoded
    @POST("/v2/get_package_status")
    void get_package_status(
            @Field("package_ids") String package_ids,
            @Field("child_id") int child_id,
            ProtocolCallback<PackageStatus[]> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_setting")
    void get_recommend_package_setting
            (@Field("recommend_package_id") int recommend_package_id,
             ProtocolCallback<RecommendPackageSetting> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_task_tools")
    void get_recommend_task_tools(
            @Field("recommend_task_id") int recommend_task_id,
            ProtocolCallback<RecommendTaskTool[]> callback);

    /**
     * Uses the /alioss prefix instead of /v1 or /v2, so it resolves to a different path under the
     * same endpoint.
     */
    @FormUrlEncoded
    @POST("/alioss/get_sts_token")
    void get_sts_token(
            @Field("child_id") int child_id,
            ProtocolCallback<StsToken> callback);

    /**
     * Takes only paging fields and no child_id, so the messages are not scoped to a child by this
     * request.
     */
    @FormUrlEncoded
    @POST("/v2/get_member_messages")
    void get_member_messages(
            @Field("page_index") int page_index,
            @Field("page_size") int page_size,
            ProtocolCallback<PagedList<MemberMessage>> callback);

    @FormUrlEncoded
    @POST("/v2/get_member_with_children")
    void get_member_with_children(
            @Field("child_id") int child_id,
            ProtocolCallback<UserInfo> callback);

    @FormUrlEncoded
    @POST("/v2/get_member_message_detail")
    void get_member_message_detail
            (@Field("message_id") int message_id,
             ProtocolCallback<MemberMessageDetail> callback);


    @FormUrlEncoded
    @POST("/v2/get_user_packages")
    void get_user_packages
            (@Field("page_index") int page_index,
             @Field("page_size") int page_size,
             ProtocolCallback<PagedList<MyUserPackage>> callback);


    @FormUrlEncoded
    @POST("/v2/get_activities")
    void get_activities(
            @Field("page_index") int page_index,
            @Field("page_size") int page_size,
            ProtocolCallback<PagedList<ActivityMy>> callback);

    /**
     * Same path and field as UpdateProtocol.get_user_important_activities.
     */
    @FormUrlEncoded
    @POST("/v2/get_user_important_activities")
    void get_user_important_activities(@Field("child_id") int child_id,
                                       ProtocolCallback<ActivityImporant[]> callback);

    /**
     * The parameter is named packge_id, but the form key comes from the annotation, so the server
     * receives package_id.
     */
    @FormUrlEncoded
    @POST("/v2/get_package_execute_status")
    void get_package_execute_status(
            @Field("child_id") int child_id,
            @Field("package_id") int packge_id,
            ProtocolCallback<PackageExecuteStatus> callback);

    /**
     * Argument order is child_id then task_id, the reverse of updateUserTask; both are int, so a
     * swap compiles silently.
     */
    @FormUrlEncoded
    @POST("/v2/delete_user_task")
    void deleteUserTask
            (@Field("child_id") int child_id,
             @Field("task_id") int task_id,
             ProtocolCallback<EmptyResult> callback);

    /**
     * Takes task_id before child_id; a null icon or name is dropped from the form rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("/v2/update_user_task")
    void updateUserTask(
            @Field("task_id") int task_id,
            @Field("child_id") int child_id,
            @Field("icon") String icon,
            @Field("name") String name,
            ProtocolCallback<EmptyResult> callback);

    /**
     * The reply is EmptyResult, so the new task's id does not reach the callback.
     */
    @FormUrlEncoded
    @POST("/v2/add_user_task")
    void addUserTask(
            @Field("child_id") int child_id,
            @Field("icon") String icon,
            @Field("name") String name,
            ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v2/get_week_index")
    void get_week_index(
            @Field("date") String date,
            ProtocolCallback<DayAndWeek> callback);

    /**
     * The method name differs from the path, which is get_tasks_status; last_date is sent as a
     * plain string.
     */
    @FormUrlEncoded
    @POST("/v2/get_tasks_status")
    void requestTaskWeekStatus(
            @Field("child_id") int child_id,
            @Field("last_date") String last_date,
            ProtocolCallback<PackageTasksStatus[]> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_products")
    void get_recommend_package_products(
            @Field("recommend_package_id") int recommend_package_id,
            ProtocolCallback<ProductItem[]> callback);

    /**
     * is_useful is an int flag sent as given, with no range check on the client.
     */
    @FormUrlEncoded
    @POST("/v2/add_recommend_package_rate")
    void add_recommend_package_rate(
            @Field("recommend_package_id") int recommend_package_id,
            @Field("package_id") int package_id,
            @Field("is_useful") int is_useful,
            ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v2/add_recommend_package_comment")
    void add_recommend_package_comment(
            @Field("recommend_package_id") int recommend_package_id,
            @Field("package_id") int package_id,
            @Field("content") String content,
            ProtocolCallback<EmptyResult> callback);

    /**
     * Seven fields go in one form; any media URL passed as null is left out of the body, and the
     * reply is parsed as a bare String.
     */
    @FormUrlEncoded
    @POST("/v2/add_user_package_record")
    void add_user_package_record(
            @Field("package_id") int package_id,
            @Field("child_id") int child_id,
            @Field("tag") String tag,
            @Field("content") String content,
            @Field("photo_url") String photo_url,
            @Field("audio_url") String audio_url,
            @Field("video_url") String video_url,
            ProtocolCallback<String> callback);


    @FormUrlEncoded
    @POST("/v2/get_user_package_records")
    void get_user_package_records(
            @Field("package_id") int package_id,
            @Field("child_id") int child_id,
            ProtocolCallback<UserPackageRecord[]> callback);
}
