package cn.solsabex.solsabex.protocol.response;

/**
 * An advertisement from /v2/get_ads; parameters is a JSON string or a number, by action.
 */
public class AdvertisementList {
    private int advertisement_id;
    private String title;
    private String image_url;
    private String small_image_url;
    private String url;
    private int action;
    private Object parameters;

    public int getAdvertisement_id() {
        return advertisement_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public String getUrl() {
        return url;
    }

    public int getAction() {
        return action;
    }

    /**
     * Gson reads a number into an Object field as a Double: a whole number is handed on as the
     * Integer the callers test for.
     */
    public Object getParameters() {
        if (parameters instanceof Double && (Double) parameters == Math.rint((Double) parameters)) {
            return ((Double) parameters).intValue();
        }
        return parameters;
    }
}
