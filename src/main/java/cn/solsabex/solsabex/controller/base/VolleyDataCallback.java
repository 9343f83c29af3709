/*
 * Caller-side listener to which VolleyTaskController relays each decoded result or error.
 */
package cn.solsabex.solsabex.controller.base;

/**
 * 回调接口
 */
public interface VolleyDataCallback<T> {
    public void success(T result);
    public void failure(ResultException error);
}
