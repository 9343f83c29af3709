/*
 * Pairs a package id with its int status; both are read-only through getters.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A package's status: 1 active.
 */
public class PackageStatus {
    private int package_id;
    private int status;

    public int getPackage_id() {
        return package_id;
    }

    public int getStatus() {
        return status;
    }
}
