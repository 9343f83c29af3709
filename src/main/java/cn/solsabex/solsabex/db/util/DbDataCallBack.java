/*
 * Abstract receiver whose backData method is handed one result of type T.
 */
package cn.solsabex.solsabex.db.util;

public abstract class DbDataCallBack<T> {
    public abstract void backData(T data);
}
