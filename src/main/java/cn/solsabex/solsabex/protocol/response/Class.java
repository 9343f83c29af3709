/*
 * Holds a class's id, name, icon link and child count, each read-only through a getter with no
 * setter, so an instance keeps the values it was filled with.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A class the child is in.
 */
public class Class {
    private int class_id;
    private String name;
    private String icon_url;
    private int child_count;

    public int getClass_id() {
        return class_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getChild_count() {
        return child_count;
    }
}
