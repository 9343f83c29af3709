/*
 * Holds a single default_data string behind a getter and setter, null until set.
 */
package cn.solsabex.solsabex.protocol.response;

public class RecommendPackageKewords {
    private String default_data;

    public RecommendPackageKewords() {
    }

    public String getDefault_data() {
        return default_data;
    }

    public void setDefault_data(String default_data) {
        this.default_data = default_data;
    }
}
