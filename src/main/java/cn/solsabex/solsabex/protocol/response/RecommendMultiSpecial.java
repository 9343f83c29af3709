/*
 * Groups four independent arrays: two lists of RecommendPackages, one of RecommendPackageSpecial
 * entries and one of AdvertisementList entries. Each has a getter and setter that hand the array
 * reference through unchanged. Any array that is never set stays null, so callers must tell a
 * missing list apart from an empty one.
 */
package cn.solsabex.solsabex.protocol.response;

@SuppressWarnings("unused")
public class RecommendMultiSpecial {
    /**
     * 热推列表
     */
    private RecommendPackages[] recommend_package_by_hot;
    /**
     * 最新列表
     */
    private RecommendPackages[] recommend_package_by_new;
    /**
     * 专题信息
     */
    private RecommendPackageSpecial[] recommend_package_specials;
    /**
     * 广告列表
     */
    private AdvertisementList[] ads;

    /**
     * 默认的ctor
     */
    public RecommendMultiSpecial() {
    }

    /**
     * The hot and new lists share the RecommendPackages element type. Nothing here keeps them
     * disjoint, ordered or free of duplicates.
     */
    public RecommendPackages[] getRecommend_package_by_hot() {
        return recommend_package_by_hot;
    }

    public void setRecommend_package_by_hot(RecommendPackages[] recommend_package_by_hot) {
        this.recommend_package_by_hot = recommend_package_by_hot;
    }

    public RecommendPackages[] getRecommend_package_by_new() {
        return recommend_package_by_new;
    }

    public void setRecommend_package_by_new(RecommendPackages[] recommend_package_by_new) {
        this.recommend_package_by_new = recommend_package_by_new;
    }

    public RecommendPackageSpecial[] getRecommend_package_specials() {
        return recommend_package_specials;
    }

    public void setRecommend_package_specials(RecommendPackageSpecial[] recommend_package_specials) {
        this.recommend_package_specials = recommend_package_specials;
    }

    public AdvertisementList[] getAds() {
        return ads;
    }

    public void setAds(AdvertisementList[] ads) {
        this.ads = ads;
    }
}
