/*
 * Declares two asynchronous Retrofit form POSTs that report back only through their callbacks.
 * share records a share of the object named by object_type and object_id on a given platform.
 * get_share_content fetches share content for the same kind of object pair.
 */
package cn.solsabex.solsabex.protocol.response;

import cn.solsabex.solsabex.protocol.ProtocolCallback;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ShareProtocol {

    @FormUrlEncoded
    @POST("/v2/share")
    void share(@Field("platform") int platform,
               @Field("object_type") int object_type,
               @Field("object_id") int object_id,
               @Field("share_content") String share_content,
               ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v2/get_share_content")
    void get_share_content(@Field("object_type") int objectType,
                           @Field("object_id") int objectId, ProtocolCallback<ShareContentSolsabex> callback);
}
