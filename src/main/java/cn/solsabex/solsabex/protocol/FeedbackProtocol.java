/*
 * Declares two form-encoded POST calls for user feedback: one returns a paged list of past
 * feedback, and the other submits new feedback text with only an EmptyResult on success.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.FeedbackList;
import cn.solsabex.solsabex.protocol.response.PagedList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FeedbackProtocol {

    @FormUrlEncoded
    @POST("/v2/get_feedbacks")
    void requestFeedbacks(@Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<FeedbackList>> callback);

    @FormUrlEncoded
    @POST("/v2/add_feedback")
    void addFeedback(@Field("content") String content, ProtocolCallback<EmptyResult> callback);

}
