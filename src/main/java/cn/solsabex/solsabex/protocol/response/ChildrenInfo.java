/*
 * Holds one child's id, nickname, avatar link, gender, birthday text, relationship code and v_coin
 * balance. Every field is read through a getter, and only v_coin has a setter, so the balance is
 * the one value a caller can change on a held object.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A child of the member (UserInfo.children).
 */
public class ChildrenInfo {
    private int child_id;
    private String nickname;
    private String avatar_url;
    private int gender;
    private String birthday;
    private int relationship;
    private int v_coin;

    public int getChild_id() {
        return child_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getRelationship() {
        return relationship;
    }

    public int getV_coin() {
        return v_coin;
    }

    public void setV_coin(int v_coin) {
        this.v_coin = v_coin;
    }
}
