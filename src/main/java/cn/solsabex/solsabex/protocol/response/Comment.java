/*
 * Holds one comment's author (member id, nickname, avatar), the child's gender and age, the text
 * and the creation time as a string. member_id has a setter but no getter, and child_gender has a
 * getter but no setter, so member_id can be written but not read back through this class.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A comment on an article or a solution; create_date "yyyy-MM-dd HH:mm:ss".
 */
public class Comment {
    private int member_id;
    private String member_nickname;
    private String member_avatar;
    private int child_gender;
    private int child_age;
    private String content;
    /**
     * Kept as text rather than a number, so sorting or comparing by time needs parsing with the
     * documented pattern first.
     */
    private String create_date;

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public int getChild_gender() {
        return child_gender;
    }

    public int getChild_age() {
        return child_age;
    }

    public void setChild_age(int child_age) {
        this.child_age = child_age;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
