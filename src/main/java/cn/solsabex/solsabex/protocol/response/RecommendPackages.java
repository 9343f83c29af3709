/*
 * Carries one recommended package's data as private fields, each with a public getter and setter
 * that only store and return the value. Display data (name, summary, color, two image links,
 * expert name and logo) sits beside numbers for duration, prices, member counts and a percentage.
 * Nothing checks one field against another. Callers get back exactly what was set, and a field
 * that was never set reads as null for strings or zero for numbers.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * 推荐套餐对象
 */
public class RecommendPackages {
    
    /**
     * The package id defaults to 0 until it is set, so a 0 here cannot be told apart from an id
     * that was never filled in.
     */
    private int recommend_package_id;
    private String name;
    private String summary;
    private String package_color;
    private String small_image_url;
    private String image_url;
    private int days;
    /**
     * Both prices are doubles, so a value such as 9.9 is held in binary floating point and may
     * show rounding noise unless it is formatted to a fixed scale. Nothing here requires the
     * current price to be at or below the original.
     */
    private double price_original;//原价
    private double price_now;//现价
    /**
     * The active and total member counts are independent ints, and no code here keeps the active
     * count at or below the total.
     */
    private int member_count_active;
    private int member_count_all;
    /**
     * The has_ and is_ fields are ints rather than booleans, so any integer that is set comes back
     * unchanged. Testing for a particular value is left to the caller.
     */
    private int has_activity;
    private int has_sponsor_item;
    private int is_enabled;
    private String expert_name;
    
    /**
     * The percentage is a plain double with no range applied, so this class does not say whether
     * it is a fraction or a 0 to 100 figure.
     */
    private double useful_percent;
    private int has_tool;
    private String expert_logo_url;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPackage_color() {
        return package_color;
    }

    public void setPackage_color(String package_color) {
        this.package_color = package_color;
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

    public int getHas_activity() {
        return has_activity;
    }

    public void setHas_activity(int has_activity) {
        this.has_activity = has_activity;
    }

    public int getHas_sponsor_item() {
        return has_sponsor_item;
    }

    public void setHas_sponsor_item(int has_sponsor_item) {
        this.has_sponsor_item = has_sponsor_item;
    }

    public int getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(int is_enabled) {
        this.is_enabled = is_enabled;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public void setExpert_name(String expert_name) {
        this.expert_name = expert_name;
    }

    public double getUseful_percent() {
        return useful_percent;
    }

    public void setUseful_percent(double useful_percent) {
        this.useful_percent = useful_percent;
    }

    public int getHas_tool() {
        return has_tool;
    }

    public void setHas_tool(int has_tool) {
        this.has_tool = has_tool;
    }

    public String getExpert_logo_url() {
        return expert_logo_url;
    }

    public void setExpert_logo_url(String expert_logo_url) {
        this.expert_logo_url = expert_logo_url;
    }
}
