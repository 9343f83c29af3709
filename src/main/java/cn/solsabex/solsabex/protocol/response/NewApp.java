/*
 * Holds the updateCheck reply: release notes, an int update type, the version string and the
 * download URL.
 */
package cn.solsabex.solsabex.protocol.response;

public class NewApp {


    private String history;
    private int update_type;
    /**
     * version is a String, so comparing versions by string order ranks "10" before "9".
     */
    private String version;
    private String update_url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }
}
