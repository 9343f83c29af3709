/*
 * Holds one reward entry for a child: ids, a sort position, an icon, a name, a coin value, and
 * exchange and fulfilment flags, each flag paired with a date string.
 */
package cn.solsabex.solsabex.protocol.response;

public class UserReward {
    private int reward_id;
    private int child_id;
    /**
     * sort_id is only stored. This class does no sorting, and two entries may share the same
     * value.
     */
    private int sort_id;
    private String icon;
    private String name;
    /**
     * Each flag is an int paired with a date held as a String, and no code here keeps the two
     * consistent. A flag can therefore be set alongside a null date, or the reverse.
     */
    private int is_exchanged;
    private String exchanged_date;
    private int is_fulfill;
    private String fulfill_date;
    
    /**
     * v_coin is an int with no sign or range check, so a negative value is stored as given.
     */
    private int v_coin;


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

    public int getIs_exchanged() {
        return is_exchanged;
    }

    public void setIs_exchanged(int is_exchanged) {
        this.is_exchanged = is_exchanged;
    }

    public String getExchanged_date() {
        return exchanged_date;
    }

    public void setExchanged_date(String exchanged_date) {
        this.exchanged_date = exchanged_date;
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
