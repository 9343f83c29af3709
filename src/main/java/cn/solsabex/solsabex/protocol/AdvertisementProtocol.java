/*
 * Declares two form-encoded POST calls: one fetches adverts of a given type from the v1 path, and
 * the other reports a click on one advert by its id.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.Advertisement;
import cn.solsabex.solsabex.protocol.response.EmptyResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AdvertisementProtocol {

    @FormUrlEncoded
    @POST("/v1/get_ads")
    void getAds(@Field("advertisement_type") int advertisement_type, ProtocolCallback<Advertisement[]> callback);

    @FormUrlEncoded
    @POST("/v2/ad_click")
    void adClick(@Field("advertisement_id") int advertisement_id, ProtocolCallback<EmptyResult> emptyResultProtocolCallback);
}
