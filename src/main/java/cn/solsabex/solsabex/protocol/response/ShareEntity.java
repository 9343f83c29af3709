/*
 * Describes one share: the platform code, the type and id of the shared object, and the share
 * text. Every field has a getter and a setter, so callers can build an instance field by field
 * before storing or reporting it; no field is checked.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A share to report (stored as JSON under "share_value_name" until the share is done).
 */
public class ShareEntity {
    private int platform;
    private int object_type;
    private int object_id;
    private String share_content;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getObject_type() {
        return object_type;
    }

    public void setObject_type(int object_type) {
        this.object_type = object_type;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }
}
