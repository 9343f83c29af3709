/*
 * Holds one recommended package entry: ids, a name, a day count, a content type, enabled and
 * expired flags, and a creation date kept as text. Each getter and setter stores or returns its
 * value unchanged with no validation, so an unset int reads 0 and an unset string reads null.
 */
package cn.solsabex.solsabex.protocol.response;

public class RecommendPackageClass {
    private int recommend_package_id;
    private String name;
    private int days;
    /**
     * content_type, is_enabled and is_expired are raw ints. No constant or check here fixes their
     * allowed values, and create_date is never parsed.
     */
    private int content_type;
    private int is_enabled;
    private int is_expired;
    private String create_date;
    private int package_id;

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

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(int is_enabled) {
        this.is_enabled = is_enabled;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(int is_expired) {
        this.is_expired = is_expired;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }
}
