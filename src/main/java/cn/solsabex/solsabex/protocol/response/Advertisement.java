/*
 * Holds an ad's target url and image url, read-only: there are no setters.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * An advertisement from /v1/get_ads.
 */
public class Advertisement {
    private String url;
    private String image_url;

    public String getUrl() {
        return url;
    }

    public String getImage_url() {
        return image_url;
    }
}
