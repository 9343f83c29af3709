/*
 * Declares asynchronous Retrofit form-POST calls for articles: paged lists of all and favourite
 * articles, an article's detail and paged comments, adding and removing favourites, posting a
 * comment, and adding or removing a like. Each result or error goes to the ProtocolCallback passed
 * last, and every call that changes state returns EmptyResult.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.ArticleDetail;
import cn.solsabex.solsabex.protocol.response.ArticleList;
import cn.solsabex.solsabex.protocol.response.Comment;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ArticlesProtocol {

    @FormUrlEncoded
    @POST("/v1/get_articles_favorite")
    void requestArticlesFavorite(@Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<ArticleList>> callback);

    @FormUrlEncoded
    @POST("/v1/get_articles")
    void requestArticles(@Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<ArticleList>> callback);

    @FormUrlEncoded
    @POST("/v1/get_article_detail")
    void requestArticleDetail(@Field("article_id") int article_id, ProtocolCallback<ArticleDetail> callback);

    @FormUrlEncoded
    @POST("/v12/add_article_favorite")
    void addArticleFavorite(@Field("article_id") int article_id, ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v1/delete_article_favorite")
    void deleteArticleFavorite(@Field("article_id") int article_id, ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v1/get_article_comments")
    void getArticleComments(@Field("article_id") int article_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<Comment>> callback);

    /**
     * content is form-encoded, so Retrofit escapes special characters, and no length limit is
     * applied here.
     */
    @FormUrlEncoded
    @POST("/v1/add_article_comment")
    void addArticleComment(@Field("article_id") int article_id, @Field("content") String content, ProtocolCallback<EmptyResult> callback);

    /**
     * A like targets an object by the object_type and object_id pair, so deleteLike has to be
     * given the same pair that addLike used.
     */
    @FormUrlEncoded
    @POST("/v1/add_like")
    void addLike(@Field("object_type") int object_type, @Field("object_id") int object_id, ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v1/delete_like")
    void deleteLike(@Field("object_type") int object_type, @Field("object_id") int object_id, ProtocolCallback<EmptyResult> callback);

}
