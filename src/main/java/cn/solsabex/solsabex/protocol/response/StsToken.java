/*
 * Holds storage access details: a bucket, two host names, a key id, a key secret and a security
 * token, an expiry value and a separate long timestamp. Each value sits behind a plain getter and
 * setter.
 */
package cn.solsabex.solsabex.protocol.response;

public class StsToken {
    private String bucket;
    private String host_name;
    private String img_host_name;
    private String security_token;
    private String key_id;
    private String key_secret;
    /**
     * expire_time is an int and _nativeTime is a long, and no code here relates or compares the
     * two. Any expiry check has to be done by the caller.
     */
    private int expire_time;
    private long _nativeTime;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getImg_host_name() {
        return img_host_name;
    }

    public void setImg_host_name(String img_host_name) {
        this.img_host_name = img_host_name;
    }

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getKey_secret() {
        return key_secret;
    }

    public void setKey_secret(String key_secret) {
        this.key_secret = key_secret;
    }

    public String getSecurity_token() {
        return security_token;
    }

    public void setSecurity_token(String security_token) {
        this.security_token = security_token;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * The accessor names keep the leading underscore, so the bean property name derived from them
     * is "_nativeTime" as written.
     */
    public long get_nativeTime() {
        return _nativeTime;
    }

    public void set_nativeTime(long nativeTime) {
        this._nativeTime = nativeTime;
    }
}
