/*
 * Holds a recommended reward's id, icon, name, v_coin value and enabled flag, all read-only.
 * EditRewardDetailActivity also fills instances by round-tripping UserReward objects through Gson.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A recommended reward.
 */
public class RecommendReward {
    private int reward_id;
    private String icon;
    private String name;
    private int v_coin;
    private int is_enabled;

    public int getReward_id() {
        return reward_id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getV_coin() {
        return v_coin;
    }

    public int getIs_enabled() {
        return is_enabled;
    }
}
