/*
 * Holds the same reward fields as UserReward except the is_exchanged flag, keeping only the
 * exchanged_date string, with a getter and setter for each.
 */
package cn.solsabex.solsabex.protocol.response;

public class UserRewardExchanged {
    /**
     * reward_id and child_id are plain ints that default to 0 when they are never set.
     */
    private int reward_id;
    private int child_id;
    private int sort_id;
    private String icon;
    private String name;
    /**
     * is_fulfill and fulfill_date are stored independently, so a set flag does not guarantee a
     * date, and a date does not guarantee a set flag.
     */
    private int is_fulfill;
    private String fulfill_date;
    /**
     * exchanged_date is a String, so its format is whatever was set; no parsing or date check
     * happens here.
     */
    private String exchanged_date;

    private int v_coin;
    

    public String getExchanged_date() {
        return exchanged_date;
    }

    public void setExchanged_date(String exchanged_date) {
        this.exchanged_date = exchanged_date;
    }

    public int getReward_id() {
        return reward_id;
    }

    public void setReward_id(int reward_id) {
        this.reward_id = reward_id;
    }

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public int getSort_id() {
        return sort_id;
    }

    public void setSort_id(int sort_id) {
        this.sort_id = sort_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getV_coin() {
        return v_coin;
    }

    public void setV_coin(int v_coin) {
        this.v_coin = v_coin;
    }

    public int getIs_fulfill() {
        return is_fulfill;
    }

    public void setIs_fulfill(int is_fulfill) {
        this.is_fulfill = is_fulfill;
    }

    public String getFulfill_date() {
        return fulfill_date;
    }

    public void setFulfill_date(String fulfill_date) {
        this.fulfill_date = fulfill_date;
    }

}
