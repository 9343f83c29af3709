/*
 * Adapts the asynchronous package endpoints of PackagesProtocol to the app's DataCallback
 * interface. Each public method passes its arguments unchanged to the protocol method with the
 * matching purpose. It also passes an anonymous ProtocolCallback that relays a failure's
 * ProtocolError to the caller's failure method and, on success, hands over only the decoded body,
 * dropping the Retrofit Response. Methods return once the call is handed to Retrofit, and results
 * arrive later through the callback. The only shared state is the protocol proxy obtained in the
 * constructor, so calls do not depend on each other or on their order.
 */
package cn.solsabex.solsabex.packages.controller;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.PackagesProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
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
import cn.solsabex.solsabex.user.User;

import retrofit.client.Response;

/**
 * Keeps no per-request state, so one instance can run several requests at once; each call builds
 * its own anonymous callback that captures only the caller's DataCallback.
 */
public class PackagesController {

    private static final String TAG = PackagesController.class.getSimpleName();

    /**
     * Proxy used by every method; it is assigned only in the constructor and not reassigned
     * afterwards.
     */
    private PackagesProtocol mPackagesProtocol;

    public PackagesController() {
        // Asks the HttpClient singleton for a PackagesProtocol implementation, so the base URL and
        // body decoding are whatever that instance set up, not anything chosen in this class.
        mPackagesProtocol = HttpClient.getInstance().getService(PackagesProtocol.class);
    }

    public void get_recommend_package_activities_and_recommend_packages(int childId, int page_index, int page_size, final DataCallback<RecommendPackageActivitiesAndRecommendPackages> callback) {
        // page_index and page_size are posted under those field names exactly as given; no range
        // check is done here, so zero or negative values reach the server unchanged.
        mPackagesProtocol.get_recommend_package_activities_and_recommend_packages(childId, page_index, page_size, new ProtocolCallback<RecommendPackageActivitiesAndRecommendPackages>() {
            @Override
            public void failure(ProtocolError error) {
                // The error is passed through untouched, so the caller sees the same ProtocolError
                // the protocol layer produced; every method in this class follows this pattern.
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageActivitiesAndRecommendPackages recommendPackageActivitiesAndRecommendPackages, Response response) {
                // Only the decoded body goes on; the status and headers in response are dropped
                // here, so code that needs them must call PackagesProtocol directly.
                callback.success(recommendPackageActivitiesAndRecommendPackages);
            }
        });
    }

    /**
     * The lookup is keyed by both the child and the recommend package, posted as child_id and
     * recommend_package_id.
     */
    public void get_recommend_package_detail(int childId, int recommend_package_id, final DataCallback<RecommendPackageDetail> callback) {
        mPackagesProtocol.get_recommend_package_detail(childId, recommend_package_id, new ProtocolCallback<RecommendPackageDetail>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageDetail recommendPackageDetail, Response response) {
                callback.success(recommendPackageDetail);
            }
        });
    }

    /**
     * The EnableRecommendPackage result is forwarded as decoded, and nothing about the enabled
     * state is cached in this class.
     */
    public void solsabex_api_enable_recommend_package(int childId, int recommend_package_id, final DataCallback<EnableRecommendPackage> callback) {
        mPackagesProtocol.solsabex_api_enable_recommend_package(childId, recommend_package_id, new ProtocolCallback<EnableRecommendPackage>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EnableRecommendPackage enableRecommendPackage, Response response) {
                callback.success(enableRecommendPackage);
            }
        });
    }

    public void solsabex_api_disable_package(int childId, int recommend_package_id, final DataCallback<EmptyResult> callback) {
        // The recommend_package_id argument is posted in the package_id form field, because that
        // is the field the protocol method declares.
        mPackagesProtocol.solsabex_api_disable_package(childId, recommend_package_id, new ProtocolCallback<EmptyResult>() {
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
     * Despite the get_ prefix, this delegates to generate_recommend_package_order; payment_channel
     * is sent as a raw int with no check of its value here.
     */
    public void get_generate_recommend_package_order(int childId, int recommend_package_id, int payment_channel, final DataCallback<RecommendPackageOrder> callback) {
        mPackagesProtocol.generate_recommend_package_order(childId, recommend_package_id, payment_channel, new ProtocolCallback<RecommendPackageOrder>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackageOrder recommendPackageOrder, Response response) {
                callback.success(recommendPackageOrder);
            }
        });
    }

    /**
     * Takes a package_id, not a recommend package id, matching the field the protocol posts.
     */
    public void get_package_execute_status(int childId, int package_id, final DataCallback<PackageExecuteStatus> callback) {
        mPackagesProtocol.get_package_execute_status(childId, package_id, new ProtocolCallback<PackageExecuteStatus>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PackageExecuteStatus packageExecuteStatus, Response response) {
                callback.success(packageExecuteStatus);
            }
        });
    }

    /**
     * Returns one page of specials for the child; the PagedList is forwarded whole, so any paging
     * fields it carries reach the caller.
     */
    public void get_recommend_package_specials(int childId, int page_index, int page_size, final DataCallback<PagedList<RecommendPackageSpecial>> callback) {
        mPackagesProtocol.get_recommend_package_specials(childId, page_index, page_size, new ProtocolCallback<PagedList<RecommendPackageSpecial>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<RecommendPackageSpecial> recommendPackageSpecialPagedList, Response response) {
                callback.success(recommendPackageSpecialPagedList);
            }
        });
    }

    /**
     * Uses the v2 getAds of PackagesProtocol, which decodes to AdvertisementList[], not the v1
     * call in AdvertisementProtocol that yields Advertisement[]; callers must expect this element
     * type.
     */
    public void getAds(int advertisement_type, final DataCallback<AdvertisementList[]> callback) {
        mPackagesProtocol.getAds(advertisement_type, new ProtocolCallback<AdvertisementList[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(AdvertisementList[] advertisements, Response response) {
                callback.success(advertisements);
            }
        });
    }

    /**
     * Pages through the packages of one special given by recommend_special_id; unlike most calls
     * here, no child id is sent.
     */
    public void get_recommend_packages_by_special(int recommend_special_id, int page_index, int page_size, final DataCallback<PagedList<RecommendPackages>> callback) {
        mPackagesProtocol.get_recommend_packages_by_special(recommend_special_id, page_index, page_size, new ProtocolCallback<PagedList<RecommendPackages>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<RecommendPackages> recommendPackagesPagedList, Response response) {
                callback.success(recommendPackagesPagedList);
            }
        });
    }

    /**
     * The order is identified by the trade_no string rather than a numeric id, and the Integer
     * status is forwarded without interpretation.
     */
    public void get_order_payment_status(String trade_no, final DataCallback<Integer> callback) {
        mPackagesProtocol.get_order_payment_status(trade_no, new ProtocolCallback<Integer>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(Integer integer, Response response) {
                callback.success(integer);
            }
        });
    }

    /**
     * Wraps get_recommend_packages_by_sponsor_item; item_id is posted as is, and paging works as
     * in the special listing.
     */
    public void getRecommendPackagesBySponsorItem(int item_id, int page_index, int page_size, final DataCallback<PagedList<RecommendPackages>> callback) {
        mPackagesProtocol.get_recommend_packages_by_sponsor_item(item_id, page_index, page_size, new ProtocolCallback<PagedList<RecommendPackages>>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(PagedList<RecommendPackages> recommendPackagesPagedList, Response response) {
                callback.success(recommendPackagesPagedList);
            }
        });
    }

    /**
     * Sends activity_id in the "activity_id" form field.
     */
    public void getActivityDetail(int activity_id, final DataCallback<SolsabexActivityDetail> callback) {
        mPackagesProtocol.get_activity_detail(activity_id, new ProtocolCallback<SolsabexActivityDetail>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(SolsabexActivityDetail solsabexActivityDetail, Response response) {
                callback.success(solsabexActivityDetail);
            }
        });
    }

    public void get_app_new_index_page_data(final DataCallback<RecommendMultiSpecial> callback) {
        // The child id is not supplied by the caller but read from the current user's first baby
        // at the moment this method runs; if any step of that chain throws, no request is sent and
        // the callback is never called.
        mPackagesProtocol.get_app_new_index_page_data(User.getUser().getFirstBaby().getChild_id(), new ProtocolCallback<RecommendMultiSpecial>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendMultiSpecial recommendMultiSpecial, Response response) {
                callback.success(recommendMultiSpecial);
            }
        });
    }

    /**
     * get_type is posted as is, and the result is a plain array rather than a PagedList, so this
     * call has no paging.
     */
    public void get_recommend_package_by_type(int get_type, final DataCallback<RecommendPackages[]> callback) {
        mPackagesProtocol.get_recommend_package_by_type(get_type, new ProtocolCallback<RecommendPackages[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(RecommendPackages[] recommendPackages, Response response) {
                callback.success(recommendPackages);
            }
        });
    }
}
