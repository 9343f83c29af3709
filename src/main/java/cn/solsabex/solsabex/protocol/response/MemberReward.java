/*
 * Holds one reward offered to the member, with fields for both kinds of reward: item_id and
 * item_status for a sponsor item, activity_id and activity_status for an activity, plus name,
 * image, provider and description text shared by both. Every field has a setter. member_reward_id
 * and provider have no getter, so they can be written but not read back through this class.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A reward offered to the member: item_type 1 sponsor item, 2 activity.
 */
public class MemberReward {
    private int member_reward_id;
    /**
     * Selects which of the item_* and activity_* pairs apply. Nothing here checks that the other
     * pair is unset, so readers should branch on this value first.
     */
    private int item_type;
    private int item_id;
    private int activity_id;
    private String name;
    private String image_url;
    private String provider;
    private String description_text;
    private int item_status;
    private int activity_status;

    public void setMember_reward_id(int member_reward_id) {
        this.member_reward_id = member_reward_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getDescription_text() {
        return description_text;
    }

    public void setDescription_text(String description_text) {
        this.description_text = description_text;
    }

    public int getItem_status() {
        return item_status;
    }

    public void setItem_status(int item_status) {
        this.item_status = item_status;
    }

    public int getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(int activity_status) {
        this.activity_status = activity_status;
    }
}
