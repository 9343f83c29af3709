/*
 * Declares the task-solution endpoints as a Retrofit 1 interface. Retrofit builds the
 * implementation from the annotations, sends each call as a POST, and hands the parsed body or a
 * mapped ProtocolError to the given ProtocolCallback. Methods marked FormUrlEncoded send their
 * Field parameters as form fields. requestTasksSolution alone sends no fields and so lacks that
 * annotation. The comment and favorite list endpoints page with page_index and page_size.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.Comment;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.Solution;
import cn.solsabex.solsabex.protocol.response.SolutionDetail;
import cn.solsabex.solsabex.protocol.response.SolutionList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Every method returns void and reports through its callback, placed last as Retrofit 1 requires
 * for asynchronous calls. A caller must therefore supply a ProtocolCallback subclass that
 * implements both success and failure(ProtocolError).
 */
public interface SolutionProtocol {

    /**
     * 查询多个任务方案
     */
    @POST("/v1/get_tasks_solution")
    void requestTasksSolution(
            ProtocolCallback<SolutionList[]> cb
    );

    /**
     * 查询单个任务方案内容
     */
    @FormUrlEncoded
    @POST("/v1/get_task_solution_detail")
    void requestTasksSolutionDetail(
            @Field("solution_id") int id,
            ProtocolCallback<SolutionDetail> cb
    );

    /**
     * 评价方案
     */
    @FormUrlEncoded
    @POST("/v1/task_solution_evaluate")
    void requestTasksSolutionEvaluate(
            @Field("solution_id") int solutionId,
            @Field("task_id") int taskId,
            @Field("is_useful") int isUseful,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 方案收藏
     */
    @FormUrlEncoded
    @POST("/v1/add_task_solution_favorite")
    void addTaskSolutionFavorite(
            @Field("solution_id") int solutionId,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("/v1/delete_task_solution_favorite")
    void deleteSolutionFavorite(
            @Field("solution_id") int solutionId,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 添加方案评论
     */
    @FormUrlEncoded
    @POST("/v1/add_task_solution_comment")
    void addTaskSolutionComment(
            @Field("solution_id") int solutionId,
            @Field("content") String content,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 获取方案评论
     */
    @FormUrlEncoded
    @POST("/v1/get_task_solution_comments")
    void getTaskSolutionComments(
            @Field("solution_id") int solutionId,
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<Comment>> cb
    );

    /**
     * 获取收藏的方案列表
     */
    @FormUrlEncoded
    @POST("/v1/get_task_solutions_favorite")
    void getTaskSolutionsFavorite(
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<Solution>> cb
    );
}
