/*
 * Holds one package entry from get_user_packages: ids, status, text and image URLs, length in
 * days, original and current price, member counts, expert details and a has_tool flag. Each field
 * is exposed by a plain getter and setter.
 */
package cn.solsabex.solsabex.protocol.response;

public class MyUserPackage {
    private int recommend_package_id;
    private int package_id;
    private int status;
    private String name;
    private String summary;
    private String small_image_url;
    private String image_url;
    private int days;
    /**
     * Prices are doubles, so decimal sums are inexact: 0.1 plus 0.2 yields 0.30000000000000004.
     */
    private double price_original;
    private double price_now;
    /**
     * The active and total member counts are separate ints.
     */
    private int member_count_active;
    private int member_count_all;
    private String expert_name;
    private String expert_logo_url;
    /**
     * has_tool is an int flag, not a boolean.
     */
    private int has_tool;

    public int getRecommend_package_id() {
        return recommend_package_id;
    }

    public void setRecommend_package_id(int recommend_package_id) {
        this.recommend_package_id = recommend_package_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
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

    public int getHas_tool() {
        return has_tool;
    }

    public void setHas_tool(int has_tool) {
        this.has_tool = has_tool;
    }
}
