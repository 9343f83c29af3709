/*
 * Holds the title, summary, link URL and icon URL of content to share; all four are read-only
 * strings with no setters.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * What get_share_content returns to share.
 */
public class ShareContentSolsabex {
    private String title;
    private String summary;
    private String link_url;
    private String icon_url;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
