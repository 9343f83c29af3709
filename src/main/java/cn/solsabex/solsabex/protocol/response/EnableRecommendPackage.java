/*
 * Holds three ids: the recommended package, the package and mia_id.
 */
package cn.solsabex.solsabex.protocol.response;

public class EnableRecommendPackage {
    private int recommend_package_id;
    private int package_id;
    private int mia_id;

    public int getRecommend_package_id() {
        return recommend_package_id;
    }

    public void setRecommend_package_id(int recommend_package_id) {
        this.recommend_package_id = recommend_package_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getMia_id() {
        return mia_id;
    }

    public void setMia_id(int mia_id) {
        this.mia_id = mia_id;
    }
}
