/*
 * Holds the settings of one recommended package: id, name, a tags string, a second package id,
 * upload-history and share switches with their texts and URL, an upload tip and a quit switch.
 * Getters and setters pass each value straight through. The switches are ints that no code here
 * interprets, and unset strings stay null.
 */
package cn.solsabex.solsabex.protocol.response;

@SuppressWarnings("unused")
public class RecommendPackageSetting {
    private int recommend_package_id;
    private String name;
    /**
     * recommend_tags is one String. This class does no splitting, so any separator format is
     * decided by whoever reads it.
     */
    private String recommend_tags;
    /**
     * Its accessors are get_package_id and set_package_id, which follow the leading underscore
     * rather than the getX_y pattern of the other fields. Code that looks up accessors by name
     * must use those exact names.
     */
    private int _package_id;
    /**
     * enable_upload_history and enable_upload_history_recommend are separate ints. Nothing here
     * makes the second depend on the first, or share_text depend on enable_share_recommend.
     */
    private int enable_upload_history;
    private int enable_upload_history_recommend;
    private String upload_history_recommend_text;
    private int enable_share_recommend;
    private String share_text;
    private String share_url;
    private String upload_interface_tip;
    private int is_allow_quit;

    public int getRecommend_package_id() {
        return recommend_package_id;
    }

    public void setRecommend_package_id(int recommend_package_id) {
        this.recommend_package_id = recommend_package_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable_upload_history() {
        return enable_upload_history;
    }

    public void setEnable_upload_history(int enable_upload_history) {
        this.enable_upload_history = enable_upload_history;
    }

    public int getEnable_upload_history_recommend() {
        return enable_upload_history_recommend;
    }

    public void setEnable_upload_history_recommend(int enable_upload_history_recommend) {
        this.enable_upload_history_recommend = enable_upload_history_recommend;
    }

    public String getUpload_history_recommend_text() {
        return upload_history_recommend_text;
    }

    public void setUpload_history_recommend_text(String upload_history_recommend_text) {
        this.upload_history_recommend_text = upload_history_recommend_text;
    }

    public int getEnable_share_recommend() {
        return enable_share_recommend;
    }

    public void setEnable_share_recommend(int enable_share_recommend) {
        this.enable_share_recommend = enable_share_recommend;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getRecommend_tags() {
        return recommend_tags;
    }

    public void setRecommend_tags(String recommend_tags) {
        this.recommend_tags = recommend_tags;
    }

    public String getUpload_interface_tip() {
        return upload_interface_tip;
    }

    public void setUpload_interface_tip(String upload_interface_tip) {
        this.upload_interface_tip = upload_interface_tip;
    }

    public int get_package_id() {
        return _package_id;
    }

    public void set_package_id(int _package_id) {
        this._package_id = _package_id;
    }

    public int getIs_allow_quit() {
        return is_allow_quit;
    }

    public void setIs_allow_quit(int is_allow_quit) {
        this.is_allow_quit = is_allow_quit;
    }
}
