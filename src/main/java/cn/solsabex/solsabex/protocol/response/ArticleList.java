/*
 * Carries one article's id, title, summary, image link and favorite and like counts for a list
 * row. Every field has a getter, but only like_count has a setter, so it is the one count a caller
 * can change on a held object.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * An article in a list.
 */
public class ArticleList {
    private int article_id;
    private String title;
    private String summary;
    private String image_url;
    private int favorite_count;
    private int like_count;

    public int getArticle_id() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }
}
