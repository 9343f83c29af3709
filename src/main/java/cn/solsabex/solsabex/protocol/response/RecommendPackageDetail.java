/*
 * Holds the full detail of one recommended package: ids, name and colour, expert fields, original
 * and current prices, an array of nested RecommendTask entries, image and page URLs, a contract
 * flag with its text, and member, click, comment and useful counts with a useful percentage. Each
 * getter and setter passes the value or reference straight through. Nothing is derived, so no
 * count feeds any other field. Unset ints and doubles read 0, while strings and the task array
 * read null.
 */
package cn.solsabex.solsabex.protocol.response;

public class RecommendPackageDetail {
    /**
     * Recommend_Package_Id
     */
    private int recommend_package_id;
    private String name;
    private String package_color;
    /**
     * expert_id and the expert strings are independent fields. Nothing ties the name, logo, page
     * URL or share URL to the id.
     */
    private int expert_id;
    private String expert_name;
    private String expert_logo_url;
    private String expert_url;
    private String expert_share_url;
    /**
     * Both prices are doubles with no rounding. Comparing them, for example 19.9 against 9.9, is
     * left to callers, and neither price is checked to be non-negative.
     */
    private double price_original;
    private double price_now;

    /**
     * Null until setRecommend_task runs. The getter returns this same array, so edits to its
     * elements show through this object.
     */
    private RecommendTask[] recommend_task;

    /**
     * Non-static inner class, so every RecommendTask keeps a hidden reference to its enclosing
     * RecommendPackageDetail. Code outside can only create one as detail.new RecommendTask(). It
     * holds just an id, a name and a description, each with a pass-through getter and setter.
     */
    public class RecommendTask {
        private int recommend_task_id;
        private String name;
        private String description;

        public int getRecommend_task_id() {
            return recommend_task_id;
        }

        public void setRecommend_task_id(int recommend_task_id) {
            this.recommend_task_id = recommend_task_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    private String small_image_url;
    private String package_detail_url;
    private String package_detail_share_url;
    private int is_enabled;
    private int package_id;
    /**
     * is_contract is a plain int beside contract_text. Nothing here requires the text to be set
     * when the flag is non-zero, or to be empty when the flag is zero.
     */
    private int is_contract;
    private String contract_text;
    /**
     * 参与用户数目
     */
    private int member_count_active;
    /**
     * These counts are independent ints. No check keeps member_count_active at or below
     * member_count_all.
     */
    private int member_count_all;
    private int click_count;
    private int comment_count;
    private int useful_count;
    /**
     * useful_percent is stored exactly as set and never recomputed from useful_count or
     * comment_count, so the values can disagree. This code fixes no scale, so 0.5 and 50 are
     * equally accepted.
     */
    private double useful_percent;


    /**
     * 默认ctor
     */
    public RecommendPackageDetail() {
    }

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

    public String getPackage_color() {
        return package_color;
    }

    public void setPackage_color(String package_color) {
        this.package_color = package_color;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(int expert_id) {
        this.expert_id = expert_id;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public void setExpert_name(String expert_name) {
        this.expert_name = expert_name;
    }

    public String getExpert_logo_url() {
        return expert_logo_url;
    }

    public void setExpert_logo_url(String expert_logo_url) {
        this.expert_logo_url = expert_logo_url;
    }

    public String getExpert_url() {
        return expert_url;
    }

    public void setExpert_url(String expert_url) {
        this.expert_url = expert_url;
    }

    public String getExpert_share_url() {
        return expert_share_url;
    }

    public void setExpert_share_url(String expert_share_url) {
        this.expert_share_url = expert_share_url;
    }

    public double getPrice_original() {
        return price_original;
    }

    public void setPrice_original(double price_original) {
        this.price_original = price_original;
    }

    public double getPrice_now() {
        return price_now;
    }

    public void setPrice_now(double price_now) {
        this.price_now = price_now;
    }

    public RecommendTask[] getRecommend_task() {
        return recommend_task;
    }

    public void setRecommend_task(RecommendTask[] recommend_task) {
        this.recommend_task = recommend_task;
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public String getPackage_detail_url() {
        return package_detail_url;
    }

    public void setPackage_detail_url(String package_detail_url) {
        this.package_detail_url = package_detail_url;
    }

    public String getPackage_detail_share_url() {
        return package_detail_share_url;
    }

    public void setPackage_detail_share_url(String package_detail_share_url) {
        this.package_detail_share_url = package_detail_share_url;
    }

    public int getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(int is_enabled) {
        this.is_enabled = is_enabled;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getIs_contract() {
        return is_contract;
    }

    public void setIs_contract(int is_contract) {
        this.is_contract = is_contract;
    }

    public String getContract_text() {
        return contract_text;
    }

    public void setContract_text(String contract_text) {
        this.contract_text = contract_text;
    }

    public int getMember_count_active() {
        return member_count_active;
    }

    public void setMember_count_active(int member_count_active) {
        this.member_count_active = member_count_active;
    }

    public int getMember_count_all() {
        return member_count_all;
    }

    public void setMember_count_all(int member_count_all) {
        this.member_count_all = member_count_all;
    }

    public int getClick_count() {
        return click_count;
    }

    public void setClick_count(int click_count) {
        this.click_count = click_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getUseful_count() {
        return useful_count;
    }

    public void setUseful_count(int useful_count) {
        this.useful_count = useful_count;
    }

    public double getUseful_percent() {
        return useful_percent;
    }

    public void setUseful_percent(double useful_percent) {
        this.useful_percent = useful_percent;
    }
}
