/*
 * Declares Retrofit 1 requests for ads, the update check, and three calls whose paths and fields
 * match methods in TaskProtocol. Each call runs asynchronously and delivers its parsed reply to
 * the trailing ProtocolCallback.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.ActivityImporant;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.NewApp;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSetting;
import cn.solsabex.solsabex.protocol.response.UserInfo;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateProtocol {

    @FormUrlEncoded
    @POST("/v2/get_ads")
    void getAds(@Field("advertisement_type") int advertisement_type,
                ProtocolCallback<AdvertisementList[]> callback);


    @POST("/v2/update_check")
    void updateCheck(
            ProtocolCallback<NewApp> callback);

    @FormUrlEncoded
    @POST("/v2/get_user_important_activities")
    void get_user_important_activities(
            @Field("child_id") int child_id,
            ProtocolCallback<ActivityImporant[]> callback);

    @FormUrlEncoded
    @POST("/v2/get_member_with_children")
    void get_member_with_children(
            @Field("child_id") int child_id,
            ProtocolCallback<UserInfo> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_settings")
    void get_recommend_package_settings(
            @Field("child_id") int child_id,
            ProtocolCallback<RecommendPackageSetting[]> callback);

}
