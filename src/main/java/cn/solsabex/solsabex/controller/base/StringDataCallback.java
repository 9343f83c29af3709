/*
 * Pairs result and error handlers with the class that BaseController gets through getObject and
 * gives Gson for decoding return_value.
 */
package cn.solsabex.solsabex.controller.base;

public abstract class StringDataCallback<T> {

    protected Class<T> clazz;

    public StringDataCallback(Class<T> clazz){
        this.clazz = clazz;
    }

    public abstract void success(T result);

    public Class<T> getObject(){
        return clazz;
    }
    public abstract void failure(ResultException error);
}
