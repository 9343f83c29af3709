/*
 * Holds a member's profile and credentials: an id, phone, nickname, avatar link, token key and
 * secret, a push setting, a location, two binding flags and an array of ChildrenInfo. Each field
 * sits behind a getter and setter.
 */
package cn.solsabex.solsabex.protocol.response;

public class UserInfo {
    private int member_id;
    private String cellphone;
    private String nickname;
    private String avatar_url;
    private String token_key;
    private String token_secret;
    private int push_message;
    /**
     * location starts as a single space rather than null, so reading it before any setter call
     * returns " ". Calling setLocation(null) replaces that default with null.
     */
    private String location = " ";
    /**
     * is_bind_qq and is_bind_wechat are ints returned exactly as set, and nothing here maps them
     * to true or false.
     */
    private int    is_bind_qq;
    private int    is_bind_wechat;
    /**
     * children starts as null. The getter returns the stored array itself rather than a copy, so
     * changing an element through it changes this object.
     */
    private ChildrenInfo[] children;


    public int getIs_bind_qq() {
        return is_bind_qq;
    }

    public void setIs_bind_qq(int is_bind_qq) {
        this.is_bind_qq = is_bind_qq;
    }

    public int getIs_bind_wechat() {
        return is_bind_wechat;
    }

    public void setIs_bind_wechat(int is_bind_wechat) {
        this.is_bind_wechat = is_bind_wechat;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getToken_key() {
        return token_key;
    }

    public void setToken_key(String token_key) {
        this.token_key = token_key;
    }

    public String getToken_secret() {
        return token_secret;
    }

    public void setToken_secret(String token_secret) {
        this.token_secret = token_secret;
    }

    public int getPush_message() {
        return push_message;
    }

    public void setPush_message(int push_message) {
        this.push_message = push_message;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ChildrenInfo[] getChildren() {
        return children;
    }

    public void setChildren(ChildrenInfo[] children) {
        this.children = children;
    }
}
