/*
 * Holds an order's prepay id, trade number, package id and server time, each passed through its
 * getter and setter unchanged.
 */
package cn.solsabex.solsabex.protocol.response;

public class RecommendPackageOrder {
    private String prepay_id;
    private String trade_no;
    private int recommend_package_id;
    /**
     * Stored as an int, so values above 2147483647 cannot be held. Nothing here states the unit of
     * this time.
     */
    private int server_time;

    public int getRecommend_package_id() {
        return recommend_package_id;
    }

    public void setRecommend_package_id(int recommend_package_id) {
        this.recommend_package_id = recommend_package_id;
    }

    public int getServer_time() {
        return server_time;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setServer_time(int server_time) {
        this.server_time = server_time;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }
}
