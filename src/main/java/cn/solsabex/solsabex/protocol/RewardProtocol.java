package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.Icon;
import cn.solsabex.solsabex.protocol.response.MemberReward;
import cn.solsabex.solsabex.protocol.response.MemberRewardExchangeResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.RecommendPackageKewords;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.protocol.response.UserRewardExchanged;
import cn.solsabex.solsabex.protocol.response.UserTaskV2;
import cn.solsabex.solsabex.protocol.response.SolsabexActivityDetail;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RewardProtocol {

    /**
     * 获取当前用户的奖励列表
     *
     * @param childId
     * @param pageIndex
     * @param pageSize
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_user_rewards")
    void getMyRewards(
            @Field("child_id") int childId,
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<UserReward>> cb
    );

    /**
     * 添加奖励
     *
     * @param childId
     * @param icon
     * @param name
     * @param coin
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/add_user_reward")
    void addUserReward(
            @Field("child_id") int childId,
            @Field("icon") String icon,
            @Field("name") String name,
            @Field("v_coin") int coin,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 修改奖励
     *
     * @param rewardId
     * @param childId
     * @param name
     * @param icon
     * @param coin
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/update_user_reward")
    void update_user_reward(
            @Field("reward_id") int rewardId,
            @Field("child_id") int childId,
            @Field("name") String name,
            @Field("icon") String icon,
            @Field("v_coin") int coin,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 删除奖励
     *
     * @param childId
     * @param rewardId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/delete_user_reward")
    void deleteUserReward(
            @Field("child_id") int childId,
            @Field("reward_id") int rewardId,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 启用或关闭奖励
     *
     * @param childId
     * @param rewards
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v1/enable_user_rewards")
    void enableUserRewards(
            @Field("child_id") int childId,
            @Field("rewards") String rewards,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 领取推荐礼品
     *
     * @param childId
     * @param recommendRewardId
     * @param coin
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v1/enable_recommend_reward")
    void enableRecommendReward(
            @Field("child_id") int childId,
            @Field("recommend_reward_id") int recommendRewardId,
            @Field("v_coin") int coin,
            ProtocolCallback<RecommendReward> cb
    );

    /**
     * 兑换奖励
     *
     * @param rewardId
     * @param childId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/exchange_user_reward")
    void exchangeUserReward(
            @Field("reward_id") int rewardId,
            @Field("child_id") int childId,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 完成兑换奖励
     *
     * @param rewardId
     * @param childId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v1/fulfill_user_reward")
    void fulfillUserReward(
            @Field("reward_id") int rewardId,
            @Field("child_id") int childId,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 获取我的已兑换奖励列表
     *
     * @param childId
     * @param pageIndex
     * @param pageSize
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_my_rewards_exchanged")
    void getMyRewardsExchanged(
            @Field("child_id") int childId,
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<UserRewardExchanged>> cb
    );

    /**
     * 获取当前用户的奖励任务列表
     *
     * @param childId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_user_tasks")
    void get_user_tasks(
            @Field("child_id") int childId,
            ProtocolCallback<UserTaskV2[]> cb
    );

    /**
     * 添加奖励任务
     *
     * @param childId
     * @param name
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/add_user_task")
    void add_user_task(
            @Field("child_id") int childId,
            @Field("name") String name,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 修改奖励任务
     *
     * @param taskId
     * @param childId
     * @param name
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/update_user_task")
    void update_user_task(
            @Field("task_id") int taskId,
            @Field("child_id") int childId,
            @Field("name") String name,
            ProtocolCallback<EmptyResult> cb
    );

    /**
     * 删除奖励任务
     *
     * @param childId
     * @param taskId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/delete_user_task")
    void delete_user_task(
            @Field("child_id") int childId,
            @Field("task_id") int taskId,
            ProtocolCallback<EmptyResult> cb
    );


    /*-------------------------------会员版本 --------------------------------*/

    /**
     * 获取会员奖励列表
     *
     * @param pageIndex
     * @param pageSize
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_member_rewards")
    void get_member_rewards(
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<MemberReward>> cb
    );

    /**
     * 兑换奖励
     *
     * @param itemId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/exchange_sponsor_item")
    void exchange_sponsor_item(
            @Field("item_id") int itemId,
            ProtocolCallback<MemberRewardExchangeResult> cb
    );

    /**
     * 获取我的已兑换奖励列表
     *
     * @param childId
     * @param pageIndex
     * @param pageSize
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_my_rewards_exchanged")
    void get_my_rewards_exchanged(
            @Field("child_id") int childId,
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<UserRewardExchanged>> cb
    );

    /**
     * 获取常用关键词列表
     *
     * @param cb
     */
    @POST("/v2/get_recommend_package_kewords")
    void getRecommendPackageKewords(
            ProtocolCallback<RecommendPackageKewords> cb
    );

    /**
     * 获取常用关键词列表
     *
     * @param cb
     */
    @POST("/v2/get_recommend_package_kewords")
    void getRecommendPackageKewords1(
            ProtocolCallback<String> cb
    );

    /**
     * 根据关键词搜索礼包
     *
     * @param childId
     * @param keyword
     * @param pageIndex
     * @param pageSize
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_recommend_packages_by_keywords")
    void getRecommendPackagesByKeywords(
            @Field("child_id") int childId,
            @Field("keyword") String keyword,
            @Field("page_index") int pageIndex,
            @Field("page_size") int pageSize,
            ProtocolCallback<PagedList<RecommendPackages>> cb
    );

    /**
     * 获取礼包详情
     *
     * @param childId
     * @param recommend_package_id
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_recommend_package_detail")
    void get_recommend_package_detail(
            @Field("child_id") int childId,
            @Field("recommend_package_id") int recommend_package_id,
            ProtocolCallback<RecommendPackageDetail> cb
    );

    /**
     * 根据type获取资源
     *
     * @param icon_type
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_icons")
    void get_icons(
            @Field("icon_type") int icon_type,
            ProtocolCallback<Icon[]> cb
    );

    /**
     * 获取活动详情
     *
     * @param activityId 活动id
     * @param cb
     */
    @FormUrlEncoded
    @POST("/v2/get_activity_detail")
    void get_activity_detail(
            @Field("activity_id") int activityId,
            ProtocolCallback<SolsabexActivityDetail> cb
    );
}
