/*
 * Declares Retrofit calls that manage a user's children and their classes: adding and updating a
 * child, listing a child's classes and class packages, reading and changing a class setting,
 * joining and leaving a class, and deleting a reward. Calls that change a child or its class
 * membership return a UserInfo instead of an empty result.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.ClassSetting;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageClass;
import cn.solsabex.solsabex.protocol.response.UserInfo;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface BabyProtocol {

    @FormUrlEncoded
    @POST("/v2/add_child")
    void addChild(@Field("gender") int gender, @Field("birthday") String birthday, ProtocolCallback<UserInfo> callback);

    /**
     * Sent as multipart rather than form-encoded so the avatar file can travel with the other
     * values; Retrofit leaves a null part, such as an absent avatar, out of the request.
     */
    @Multipart
    @POST("/v2/update_child")
    void updateChild(@Part("child_id") int child_id, @Part("nickname") String nickname, @Part("avatar") TypedFile avatar, @Part("gender") int gender, @Part("birthday") String birthday, ProtocolCallback<UserInfo> callback);

    @FormUrlEncoded
    @POST("/v2/get_my_classes")
    void get_my_classes(@Field("child_id") int baby_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<cn.solsabex.solsabex.protocol.response.Class>> callback);

    @FormUrlEncoded
    @POST("/v2/get_my_class_packages")
    void get_my_class_packages(@Field("child_id") int baby_id, @Field("class_id") int class_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<RecommendPackageClass>> callback);

    @FormUrlEncoded
    @POST("/v2/get_class_setting")
    void getClassSetting(@Field("child_id") int child_id, @Field("class_id") int class_id, ProtocolCallback<ClassSetting> callback);

    @FormUrlEncoded
    @POST("/v2/update_class_setting")
    void update_class_setting(@Field("child_id") int child_id, @Field("class_id") int class_id, @Field("auto_enable_task") int enable, ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v2/join_class")
    void join_class(@Field("child_id") int child_id, @Field("code") String code, ProtocolCallback<UserInfo> callback);

    @FormUrlEncoded
    @POST("/v2/quit_class")
    void quit_class(@Field("child_id") int child_id, @Field("class_id") int class_id, ProtocolCallback<UserInfo> callback);

    /**
     * Deletes the child's reward, as RewardProtocol.deleteUserReward does.
     */
    @FormUrlEncoded
    @POST("/v2/delete_user_reward")
    void deleteUserReward(@Field("reward_id") int rewardId,@Field("child_id") int child_id, ProtocolCallback<UserInfo> callback);

}
