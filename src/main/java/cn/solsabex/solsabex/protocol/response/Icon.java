package cn.solsabex.solsabex.protocol.response;

/**
 * An icon from get_icons.
 */
public class Icon {
    private String icon_url;

    public String getIcon_url() {
        return icon_url;
    }
}
