/*
 * Holds one special entry: an id, a name and summary, three image URL strings, a superscript
 * colour and text, and a description type with an image URL and a text. Each getter and setter
 * passes its value through unchanged with no checks, so unset fields read 0 or null.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * 专题信息
 */
@SuppressWarnings("unused")
public class RecommendPackageSpecial {
    private int recommend_special_id;
    private String name;
    private String summary;
    private String image_url;
    /**
     * superscript_color is kept as a string and never parsed into a colour value here, so a
     * malformed value only shows up where it is used.
     */
    private String superscript_color;
    private String superscript_text;
    /**
     * description_type is a raw int. Nothing here ties its value to whether description_image_url
     * or description_text is filled, so both may be set or both may be null.
     */
    private int description_type;
    private String small_image_url;
    private String description_image_url;
    private String description_text;

    /**
     * 默认ctor
     */
    public RecommendPackageSpecial() { }

    public int getRecommend_special_id() {
        return recommend_special_id;
    }

    public void setRecommend_special_id(int recommend_special_id) {
        this.recommend_special_id = recommend_special_id;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSuperscript_color() {
        return superscript_color;
    }

    public void setSuperscript_color(String superscript_color) {
        this.superscript_color = superscript_color;
    }

    public String getSuperscript_text() {
        return superscript_text;
    }

    public void setSuperscript_text(String superscript_text) {
        this.superscript_text = superscript_text;
    }

    public int getDescription_type() {
        return description_type;
    }

    public void setDescription_type(int description_type) {
        this.description_type = description_type;
    }

    public String getDescription_image_url() {
        return description_image_url;
    }

    public void setDescription_image_url(String description_image_url) {
        this.description_image_url = description_image_url;
    }

    public String getDescription_text() {
        return description_text;
    }

    public void setDescription_text(String description_text) {
        this.description_text = description_text;
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }
}
