/*
 * Holds one activity's id, name, icon and three link strings plus two counts, as private fields
 * that each have a getter and setter storing and returning the value unchanged.
 */
package cn.solsabex.solsabex.protocol.response;

public class SolsabexActivityDetail {
    private int activity_id;
    private String name;
    private String icon_url;
    /**
     * The three URL fields are raw strings with no parsing, so malformed or null values pass
     * through as given.
     */
    private String homepage_url;
    private String member_url;
    private String share_url;
    /**
     * integer_count is a long while member_count is an int, so only integer_count can hold values
     * above 2,147,483,647. Copying integer_count into an int elsewhere would truncate it.
     */
    private long integer_count;
    private int member_count;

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

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getHomepage_url() {
        return homepage_url;
    }

    public void setHomepage_url(String homepage_url) {
        this.homepage_url = homepage_url;
    }

    public String getMember_url() {
        return member_url;
    }

    public void setMember_url(String member_url) {
        this.member_url = member_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public long getInteger_count() {
        return integer_count;
    }

    public void setInteger_count(long integer_count) {
        this.integer_count = integer_count;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }
}
