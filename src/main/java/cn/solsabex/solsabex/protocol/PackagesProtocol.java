/*
 * Declares the Retrofit endpoints for recommended packages that PackagesController wraps: listings
 * by child, special, sponsor item and type, package detail, enabling and disabling, order
 * generation and payment status, activity detail, execute status and index page data. Every method
 * is an asynchronous form-encoded POST to a v2 path that returns nothing and sends its decoded
 * body or error to the ProtocolCallback, which Retrofit requires to be the last parameter. The
 * names inside @Field are the wire names; Java parameter names do not affect the request.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.EnableRecommendPackage;
import cn.solsabex.solsabex.protocol.response.PackageExecuteStatus;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendMultiSpecial;
import cn.solsabex.solsabex.protocol.response.RecommendPackageActivitiesAndRecommendPackages;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.RecommendPackageOrder;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSpecial;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.protocol.response.SolsabexActivityDetail;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PackagesProtocol {

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_activities_and_recommend_packages")
    void get_recommend_package_activities_and_recommend_packages(@Field("child_id") int child_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<RecommendPackageActivitiesAndRecommendPackages> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_detail")
    void get_recommend_package_detail(@Field("child_id") int child_id, @Field("recommend_package_id") int recommend_package_id, ProtocolCallback<RecommendPackageDetail> callback);

    /**
     * The method name carries a solsabex_api_ prefix while the path does not.
     */
    @FormUrlEncoded
    @POST("/v2/enable_recommend_package")
    void solsabex_api_enable_recommend_package(@Field("child_id") int child_id, @Field("recommend_package_id") int recommend_package_id, ProtocolCallback<EnableRecommendPackage> callback);

    @FormUrlEncoded
    @POST("/v2/disable_package")
    void solsabex_api_disable_package(@Field("child_id") int child_id, @Field("package_id") int package_id, ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v2/generate_recommend_package_order")
    void generate_recommend_package_order(@Field("child_id") int child_id, @Field("recommend_package_id") int recommend_package_id, @Field("payment_channel") int payment_channel, ProtocolCallback<RecommendPackageOrder> callback);

    @FormUrlEncoded
    @POST("/v2/get_order_payment_status")
    void get_order_payment_status(@Field("trade_no") String trade_no, ProtocolCallback<Integer> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_specials")
    void get_recommend_package_specials(@Field("child_id") int child_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<RecommendPackageSpecial>> callback);

    @FormUrlEncoded
    @POST("/v2/get_ads")
    void getAds(@Field("advertisement_type") int advertisement_type, ProtocolCallback<AdvertisementList[]> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_packages_by_special")
    void get_recommend_packages_by_special(@Field("recommend_special_id") int recommend_special_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<RecommendPackages>> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_packages_by_sponsor_item")
    void get_recommend_packages_by_sponsor_item(@Field("item_id") int item_id, @Field("page_index") int page_index, @Field("page_size") int page_size, ProtocolCallback<PagedList<RecommendPackages>> callback);

    @FormUrlEncoded
    @POST("/v2/get_activity_detail")
    void get_activity_detail(@Field("activity_id") int activity_id, ProtocolCallback<SolsabexActivityDetail> callback);

    @FormUrlEncoded
    @POST("/v2/get_package_execute_status")
    void get_package_execute_status(@Field("child_id") int child_id, @Field("package_id") int package_id, ProtocolCallback<PackageExecuteStatus> callback);

    @FormUrlEncoded
    @POST("/v2/get_app_new_index_page_data")
    void get_app_new_index_page_data(@Field("child_id") int child_id, ProtocolCallback<RecommendMultiSpecial> callback);

    @FormUrlEncoded
    @POST("/v2/get_recommend_package_by_type")
    void get_recommend_package_by_type(@Field("get_type") int get_type, ProtocolCallback<RecommendPackages[]> callback);

}
