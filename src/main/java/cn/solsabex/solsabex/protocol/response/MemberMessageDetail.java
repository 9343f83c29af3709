package cn.solsabex.solsabex.protocol.response;

/**
 * A message's detail; description is HTML.
 */
public class MemberMessageDetail {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
