package cn.solsabex.solsabex.protocol.response;

import java.io.Serializable;

/**
 * A record of a package's execution (upr_id 0: the add tile); create_date in seconds.
 */
public class UserPackageRecord implements Serializable {
    private int upr_id;
    private String photo_url;
    private String content;
    private long create_date;

    public int getUpr_id() {
        return upr_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_date() {
        return create_date;
    }
}
