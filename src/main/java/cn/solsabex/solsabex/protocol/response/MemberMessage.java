/*
 * Holds one message to the member: id, type, title, read flag and creation time. message_type can
 * be set but has no getter. create_date is a long in seconds, while DateUtil.getMessageShowDate
 * takes milliseconds, so it must be multiplied by 1000 before being shown that way.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A message to the member; create_date in seconds.
 */
public class MemberMessage {
    private int message_id;
    private int message_type;
    private String title;
    private int is_read;
    private long create_date;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }
}
