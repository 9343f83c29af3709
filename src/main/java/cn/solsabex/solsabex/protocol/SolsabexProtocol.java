/*
 * Declares a single Retrofit endpoint that posts the form fields interface_id and action to the
 * stay-time statistics path, with an empty result delivered to the callback.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.EmptyResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SolsabexProtocol {
    @FormUrlEncoded
    @POST("/v2/statistics_interface_stay_time")
    void statistics_interface_stay_time(
            @Field("interface_id") String interface_id,
            @Field("action") int action,
            ProtocolCallback<EmptyResult> callback);
}
