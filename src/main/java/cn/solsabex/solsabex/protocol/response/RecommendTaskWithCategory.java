/*
 * Holds a recommended task together with its category's id and name, plus the task's own name,
 * icon and enabled flag. category_id is a long, the flag is an int, and no field has a setter.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A recommended task under its category.
 */
public class RecommendTaskWithCategory {
    private long category_id;
    private String category_name;
    private String name;
    private String icon;
    private int is_enabled;

    public long getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getIs_enabled() {
        return is_enabled;
    }
}
