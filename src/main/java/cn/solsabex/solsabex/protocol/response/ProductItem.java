/*
 * Holds one product's name, current and original price, description, shop link and rating. The
 * prices are strings, so they are shown as given and need parsing before any arithmetic; rate is a
 * float.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A product that goes with a package.
 */
public class ProductItem {
    private String name;
    private String price_now;
    private String price_original;
    private String description;
    private String shop_url;
    private float rate;

    public String getName() {
        return name;
    }

    public String getPrice_now() {
        return price_now;
    }

    public String getPrice_original() {
        return price_original;
    }

    public String getDescription() {
        return description;
    }

    public String getShop_url() {
        return shop_url;
    }

    public float getRate() {
        return rate;
    }
}
