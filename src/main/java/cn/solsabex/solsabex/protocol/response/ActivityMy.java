/*
 * Plain holder for one activity's id, name, urls, join flag and status, with getters and setters.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * An activity of the member's.
 */
public class ActivityMy {
    private int activity_id;
    private String name;
    private String icon_url;
    private String homepage_url;
    private String share_url;
    private String member_url;
    /**
     * is_join and status are kept as raw ints and their values are not interpreted in this class.
     */
    private int is_join;
    private int status;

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

    /**
     * share_url and member_url have setters but no getters, so they can be set here but not read
     * back through this class.
     */
    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setMember_url(String member_url) {
        this.member_url = member_url;
    }

    public int getIs_join() {
        return is_join;
    }

    public void setIs_join(int is_join) {
        this.is_join = is_join;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
