/*
 * Endpoint paths that getRequestUrl appends to the base address.
 */
package cn.solsabex.solsabex.controller.base;

public class RequestConstant {
    public static final String DISABLE_PACKAGE = "v2/disable_package";
    public static final String GET_ACTIVITY_DETAIL = "v2/get_activity_detail";
}
