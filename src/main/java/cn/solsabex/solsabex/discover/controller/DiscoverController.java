/*
 * Turns the asynchronous calls of two HTTP service interfaces, one for solutions and one for
 * articles, into calls on the app's DataCallback. Each public method passes its arguments
 * unchanged to one service method and gives it a ProtocolCallback. That callback forwards a
 * failure error as it is and, on success, hands on only the parsed body, dropping the HTTP
 * Response. Both services come from the shared HttpClient instance when the controller is built,
 * and no other state is kept. Methods may therefore be called in any order, and each call reports
 * back through its own callback.
 */
package cn.solsabex.solsabex.discover.controller;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.ArticlesProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.SolutionProtocol;
import cn.solsabex.solsabex.protocol.response.ArticleDetail;
import cn.solsabex.solsabex.protocol.response.ArticleList;
import cn.solsabex.solsabex.protocol.response.Comment;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.Solution;
import cn.solsabex.solsabex.protocol.response.SolutionDetail;
import cn.solsabex.solsabex.protocol.response.SolutionList;

import retrofit.client.Response;

public class DiscoverController {
    /**
     * Both service proxies are obtained once per controller from the HttpClient singleton, so each
     * controller holds its own pair of references, and every method below uses one of them.
     */
    private SolutionProtocol mSolutionProtocol = HttpClient.getInstance().getService(SolutionProtocol.class);
    private ArticlesProtocol mArticlesProtocol = HttpClient.getInstance().getService(ArticlesProtocol.class);

    /**
     * Nothing to set up beyond the field initialisers, which run before this body.
     */
    public DiscoverController() {
    }

    /**
     * Fetches the solution lists with no arguments; the success value is the array exactly as the
     * service parsed it, so an empty array or null reaches the caller unchanged.
     */
    public void requestSolutions(final DataCallback<SolutionList[]> callback) {
        mSolutionProtocol.requestTasksSolution(new ProtocolCallback<SolutionList[]>() {
            @Override
            public void failure(ProtocolError error) {
                // The ProtocolError is passed on without wrapping, so the caller sees the
                // service's own error object; every method below repeats this pattern.
                callback.failure(error);
            }

            @Override
            public void success(SolutionList[] solutions, Response response) {
                // Only the parsed body is forwarded; the status and headers in the Response are
                // discarded here and in every other method of this class.
                callback.success(solutions);
            }
        });
    }

    /**
     * Loads one solution by its id; no check is made on the id, so zero or a negative value goes
     * to the server as is.
     */
    public void requestSolutionDetail(int solutionId, final DataCallback<SolutionDetail> callback) {
        mSolutionProtocol.requestTasksSolutionDetail(solutionId, new ProtocolCallback<SolutionDetail>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(SolutionDetail solutionDetail, Response response) {
                callback.success(solutionDetail);
            }
        });
    }

    /**
     * Sends a usefulness rating for a solution within a task; isUseful is an int handed on
     * unchanged, so its accepted values are set by the service, and the success body is an
     * EmptyResult.
     */
    public void requestSolutionEvaluate(int solutionId, int taskId, int isUseful, final DataCallback<EmptyResult> callback) {
        mSolutionProtocol.requestTasksSolutionEvaluate(solutionId, taskId, isUseful, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
                callback.success(emptyResult);
            }
        });
    }

    /**
     * Loads one article by id through the articles service and forwards the ArticleDetail on
     * success.
     */
    public void requestArticleDetail(int articleId, final DataCallback<ArticleDetail> callback) {
        mArticlesProtocol.requestArticleDetail(articleId, new ProtocolCallback<ArticleDetail>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(ArticleDetail articleDetail, Response response) {
                callback.success(articleDetail);
            }
        });
    }

    /**
     * Marks an article as a favorite; the caller learns only success or failure, since the
     * EmptyResult carries no data.
     */
    public void addArticleFavorite(int articleId, final DataCallback<EmptyResult> callback){
        mArticlesProtocol.addArticleFavorite(articleId, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Favorite counterpart for solutions, routed through the solutions service rather than the
     * articles one.
     */
    public void addTaskSolutionFavorite(int solution_id, final DataCallback<EmptyResult> callback){
        mSolutionProtocol.addTaskSolutionFavorite(solution_id, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Removes an article from favorites, using the same id that addArticleFavorite takes.
     */
    public void deleteArticleFavorite(int articleId, final DataCallback<EmptyResult> callback){
        mArticlesProtocol.deleteArticleFavorite(articleId, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Removes a solution from favorites through the solutions service.
     */
    public void deleteSolutionFavorite(int solution_id, final DataCallback<EmptyResult> callback){
        mSolutionProtocol.deleteSolutionFavorite(solution_id, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Adds a like to the object named by the pair object_type and object_id; the pair is passed as
     * is, and the call goes through the articles service whatever the type value.
     */
    public void addLike(int object_type, int object_id, final DataCallback<EmptyResult> callback){
        mArticlesProtocol.addLike(object_type, object_id, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Posts comment text on an article; content is passed without trimming or a length check, so
     * empty or null text is left for the service to handle.
     */
    public void addArticleComment(int article_id, String content, final DataCallback<EmptyResult> callback){
        mArticlesProtocol.addArticleComment(article_id, content, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Same as addArticleComment but for a solution, through the solutions service.
     */
    public void addTaskSolutionComment(int solution_id, String content, final DataCallback<EmptyResult> callback){
        mSolutionProtocol.addTaskSolutionComment(solution_id, content, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Reverses addLike for the same object_type and object_id pair.
     */
    public void deleteLike(int object_type, int object_id, final DataCallback<EmptyResult> callback){
        mArticlesProtocol.deleteLike(object_type, object_id, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    /**
     * Loads one page of the article list; pageIndex and pageSize go to the service unchanged, so
     * their base (zero or one) and limits are set on the server side.
     */
    public void requestArticles(int pageIndex, int pageSize, final DataCallback<PagedList<ArticleList>> callback) {
        mArticlesProtocol.requestArticles(pageIndex, pageSize, new ProtocolCallback<PagedList<ArticleList>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<ArticleList> data, Response response) {
                callback.success(data);
            }
        });
    }

    /**
     * Pages through the comments on one solution; the solution id comes first, then the paging
     * pair, matching the service's parameter order.
     */
    public void getTaskSolutionComments(int solution_id,int pageIndex, int pageSize, final DataCallback<PagedList<Comment>> callback){
        mSolutionProtocol.getTaskSolutionComments(solution_id,pageIndex, pageSize, new ProtocolCallback<PagedList<Comment>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<Comment> data, Response response) {
                callback.success(data);
            }
        });
    }

    /**
     * Article version of getTaskSolutionComments, with the same argument order and a
     * PagedList<Comment> result.
     */
    public void getArticleComments(int article_id, int pageIndex, int pageSize,final DataCallback<PagedList<Comment>> callback){
        mArticlesProtocol.getArticleComments(article_id,pageIndex, pageSize, new ProtocolCallback<PagedList<Comment>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<Comment> data, Response response) {
                callback.success(data);
            }
        });
    }
    /**
     * Pages through favorite articles and returns the same shape of result as requestArticles.
     */
    public void requestArticlesFavorite(int pageIndex, int pageSize, final DataCallback<PagedList<ArticleList>> callback) {
        mArticlesProtocol.requestArticlesFavorite(pageIndex, pageSize, new ProtocolCallback<PagedList<ArticleList>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<ArticleList> data, Response response) {
                callback.success(data);
            }
        });
    }

    /**
     * Pages through favorite solutions; the result is PagedList<Solution>, not the SolutionList
     * type used by requestSolutions.
     */
    public void getTaskSolutionsFavorite(int pageIndex, int pageSize,final DataCallback<PagedList<Solution>> callback){
        mSolutionProtocol.getTaskSolutionsFavorite(pageIndex, pageSize, new ProtocolCallback<PagedList<Solution>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<Solution> data, Response response) {
                callback.success(data);
            }
        });
    }
}
