/*
 * Wraps the reward, task, icon, recommend-package, activity and sponsor-item calls of the remote
 * RewardProtocol service behind plain methods that report to a DataCallback. Each public method
 * makes exactly one call on the shared mRewardProtocol proxy. It hands that call an anonymous
 * ProtocolCallback that forwards the ProtocolError from failure to callback.failure and the parsed
 * body from success to callback.success, dropping the Retrofit Response. No method keeps state
 * between calls or depends on another having run first, so calls can be issued independently and
 * each result arrives whenever the protocol layer invokes its callback.
 */
package cn.solsabex.solsabex.reward.controller;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.RewardProtocol;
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

import retrofit.client.Response;

/**
 * Needs no setup beyond construction, because its only field is filled in by its initializer.
 */
public class RewardController {

    /**
     * Taken from the HttpClient singleton once per controller instance, when the instance is
     * created, and used by every method below.
     */
    private RewardProtocol mRewardProtocol = HttpClient.getInstance().getService(RewardProtocol.class);

    /**
     * Asks for one page of a child's exchanged rewards. pageIndex and pageSize are passed through
     * unchanged, so their base and limits are set by the server. callback must not be null, since
     * both branches call it without a check.
     */
    public void getMyRewardsExchanged(int childId, int pageIndex, int pageSize, final DataCallback<PagedList<UserRewardExchanged>> callback) {

        mRewardProtocol.getMyRewardsExchanged(childId, pageIndex, pageSize, new ProtocolCallback<PagedList<UserRewardExchanged>>() {
            // Failure only relays the protocol's error, with no retry or mapping, so callers see
            // the error exactly as the protocol layer built it.
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<UserRewardExchanged> userRewardExchangedPagedList, Response response) {
                // Only the parsed page reaches the caller; the status and headers in the Retrofit
                // Response are dropped here, as in every method of this class.
                callback.success(userRewardExchangedPagedList);
            }
        });
    }

    /**
     * Same paging pass-through as getMyRewardsExchanged, but for the list returned by the
     * protocol's getMyRewards.
     */
    public void getMyRewards(int childId, int pageIndex, int pageSize, final DataCallback<PagedList<UserReward>> callback) {
        mRewardProtocol.getMyRewards(childId, pageIndex, pageSize, new ProtocolCallback<PagedList<UserReward>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<UserReward> userRewardPagedList, Response response) {
                callback.success(userRewardPagedList);
            }
        });
    }

    public void deleteReward(int childId, int rewardId, final DataCallback<EmptyResult> callback) {
        // Passes childId before rewardId, the same order as this method's parameters. Success
        // carries only an EmptyResult, so the caller learns that the call succeeded and nothing
        // more.
        mRewardProtocol.deleteUserReward(childId, rewardId, new ProtocolCallback<EmptyResult>() {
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

    public void exchangeUserReward(int childId, int rewardId, final DataCallback<EmptyResult> callback) {
        // Passes rewardId first and childId second, the reverse of this method's own parameter
        // order. Keep that swap in step with RewardProtocol's signature when editing either one.
        mRewardProtocol.exchangeUserReward(rewardId, childId, new ProtocolCallback<EmptyResult>() {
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

    public void fulfillUserReward(int childId, int rewardId, final DataCallback<EmptyResult> callback) {
        // As in exchangeUserReward, the ids are handed over reward first and child second.
        mRewardProtocol.fulfillUserReward(rewardId, childId, new ProtocolCallback<EmptyResult>() {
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

    public void enableRecommendReward(int childId, int recommend_reward_id, int v_coin, final DataCallback<RecommendReward> callback) {
        // Unlike the other mutating calls, success here returns a RecommendReward body, which is
        // forwarded as is. v_coin is sent unchanged, so any range check is left to the server.
        mRewardProtocol.enableRecommendReward(childId, recommend_reward_id, v_coin, new ProtocolCallback<RecommendReward>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendReward recommendReward, Response response) {
                callback.success(recommendReward);
            }
        });
    }

    public void enableUserRewards(int childId, String rewards, final DataCallback<EmptyResult> callback) {
        // rewards is sent as one String exactly as given; this layer neither builds nor checks its
        // contents.
        mRewardProtocol.enableUserRewards(childId, rewards, new ProtocolCallback<EmptyResult>() {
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

    public void addUserReward(int childId, String icon, String name, int v_coin, final DataCallback<EmptyResult> callback) {
        // icon, name and v_coin are passed through without checks, so null or empty strings reach
        // the protocol unchanged.
        mRewardProtocol.addUserReward(childId, icon, name, v_coin, new ProtocolCallback<EmptyResult>() {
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

    public void getMemberRewards(int pageIndex, int pageSize, final DataCallback<PagedList<MemberReward>> callback) {
        // Not tied to a child: only the paging values are sent, to the protocol's
        // get_member_rewards.
        mRewardProtocol.get_member_rewards(pageIndex, pageSize, new ProtocolCallback<PagedList<MemberReward>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<MemberReward> memberRewardPagedList, Response response) {
                callback.success(memberRewardPagedList);
            }
        });
    }

    public void updateUserReward(int reward_id, int child_id, String name, String icon, int v_coin, final DataCallback<EmptyResult> callback) {
        // Here the order is reward_id then child_id in both this method and the protocol call,
        // unlike in exchangeUserReward and fulfillUserReward.
        mRewardProtocol.update_user_reward(reward_id, child_id, name, icon, v_coin, new ProtocolCallback<EmptyResult>() {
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


    //获取所有推荐包关键字
    public void getRecommendPackageKewords(final DataCallback<RecommendPackageKewords> callback) {
        mRewardProtocol.getRecommendPackageKewords(new ProtocolCallback<RecommendPackageKewords>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageKewords recommendPackageKewords, Response response) {
                callback.success(recommendPackageKewords);
            }
        });
    }

    public void getRecommendPackageKewords1(final DataCallback<String> callback) {
        // Delivers its result as a String rather than a RecommendPackageKewords object, which
        // leaves any parsing to the caller.
        mRewardProtocol.getRecommendPackageKewords1(new ProtocolCallback<String>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(String s, Response response) {
                callback.success(s);
            }
        });
    }

    //根据关键字获取推荐包
    public void getRecommendPackagesByKeywords(int child_id, String keyword, int page_index, int page_size, final DataCallback<PagedList<RecommendPackages>> callback) {
        // keyword is forwarded verbatim along with child_id and the paging values; the protocol
        // decides whether a null or empty keyword is accepted.
        mRewardProtocol.getRecommendPackagesByKeywords(child_id, keyword, page_index, page_size, new ProtocolCallback<PagedList<RecommendPackages>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<RecommendPackages> recommendPackagesPagedList, Response response) {
                callback.success(recommendPackagesPagedList);
            }
        });
    }

    //推荐包详情
    public void get_recommend_package_detail(int child_id, int recommend_package_id, final DataCallback<RecommendPackageDetail> callback) {
        mRewardProtocol.get_recommend_package_detail(child_id, recommend_package_id, new ProtocolCallback<RecommendPackageDetail>() {

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageDetail recommendPackage, Response response) {
                callback.success(recommendPackage);
            }
        });
    }

    public void add_user_task(int childId, String name, final DataCallback<EmptyResult> callback) {
        // Creates a task for the child from a name alone. Success returns no task data, so a
        // caller that needs the new task must read it again through getUserTasks.
        mRewardProtocol.add_user_task(childId, name, new ProtocolCallback<EmptyResult>() {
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

    public void getUserTasks(int childId, final DataCallback<UserTaskV2[]> callback) {
        // Returns the tasks as a plain array, with no paging parameters, unlike the paged lookups
        // above.
        mRewardProtocol.get_user_tasks(childId, new ProtocolCallback<UserTaskV2[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(UserTaskV2[] userTasks, Response response) {
                callback.success(userTasks);
            }
        });
    }

    public void updateUserTask(int taskid, int childId, String name, final DataCallback<EmptyResult> callback) {
        // Sends taskid before childId, while deleteUserTask sends childId before taskid; each
        // order matches its own protocol call.
        mRewardProtocol.update_user_task(taskid, childId, name, new ProtocolCallback<EmptyResult>() {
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

    public void deleteUserTask(int childId, int taskid, final DataCallback<EmptyResult> callback) {
        mRewardProtocol.delete_user_task(childId, taskid, new ProtocolCallback<EmptyResult>() {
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

    public void getIcon(int icon_type, final DataCallback<Icon[]> callback) {
        // icon_type is the only value sent, and the resulting array is passed on as received.
        mRewardProtocol.get_icons(icon_type, new ProtocolCallback<Icon[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(Icon[] icons, Response response) {
                callback.success(icons);
            }
        });
    }

    //获取已兑换奖赏
    public void get_my_rewards_exchanged(int child_id, int page_index, int page_size, final DataCallback<PagedList<UserRewardExchanged>> callback) {
        // Uses the protocol's get_my_rewards_exchanged, which is a different protocol method from
        // the one getMyRewardsExchanged calls, though both report PagedList<UserRewardExchanged>.
        // Check which one a caller relies on before changing either.
        mRewardProtocol.get_my_rewards_exchanged(child_id, page_index, page_size, new
                ProtocolCallback<PagedList<UserRewardExchanged>>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(PagedList<UserRewardExchanged> userRewardExchangedPagedList, Response response) {
                        callback.success(userRewardExchangedPagedList);
                    }
                });
    }

    //活动详情
    public void getActivityDetail(int activity_id, final DataCallback<SolsabexActivityDetail> callback) {
        // activity_id is the only argument; no child id is sent.
        mRewardProtocol.get_activity_detail(activity_id, new ProtocolCallback<SolsabexActivityDetail>() {

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(SolsabexActivityDetail solsabexActivityDetail, Response response) {
                callback.success(solsabexActivityDetail);
            }
        });
    }

    public void exchange_sponsor_item(int item_id, final DataCallback<MemberRewardExchangeResult> callback) {
        // Sends only item_id. It is the one exchange call here whose success carries a result
        // body, MemberRewardExchangeResult, rather than EmptyResult.
        mRewardProtocol.exchange_sponsor_item(item_id, new ProtocolCallback<MemberRewardExchangeResult>() {

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(MemberRewardExchangeResult memberRewardExchangeResult, Response response) {
                callback.success(memberRewardExchangeResult);
            }
        });
    }
}
