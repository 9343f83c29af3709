/*
 * Holds a solution's full view: id, title, author, content URL, comment and favorite counts, and
 * is_favorite as an int flag. Only favorite_count and is_favorite have setters, so these are the
 * two values a caller can change in place, for example to keep the count and the flag in step when
 * one changes.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A task solution's detail.
 */
public class SolutionDetail {
    private int solution_id;
    private String title;
    private String author;
    private String content_url;
    private int comment_count;
    private int favorite_count;
    private int is_favorite;

    public int getSolution_id() {
        return solution_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent_url() {
        return content_url;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }
}
