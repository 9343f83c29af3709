/*
 * Holds a member's account profile: id, phone, nickname, avatar URL, a token key and secret, push
 * setting, location and two bind flags. The class has no children field.
 */
package cn.solsabex.solsabex.protocol.response;

public class MemberWithChildren {

    private int member_id;
    private String cellphone;
    private String nickname;
    private String avatar_url;
    /**
     * token_key and token_secret are plain Strings with public getters.
     */
    private String token_key;
    private String token_secret;
    /**
     * push_message, is_bind_wechat and is_bind_qq are ints, not booleans, so a check compares them
     * with a number.
     */
    private int push_message;
    private String location;
    private int is_bind_wechat;
    private int is_bind_qq;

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

    public int getIs_bind_wechat() {
        return is_bind_wechat;
    }

    public void setIs_bind_wechat(int is_bind_wechat) {
        this.is_bind_wechat = is_bind_wechat;
    }

    public int getIs_bind_qq() {
        return is_bind_qq;
    }

    public void setIs_bind_qq(int is_bind_qq) {
        this.is_bind_qq = is_bind_qq;
    }
}
