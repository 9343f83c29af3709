package cn.solsabex.solsabex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.solsabex.solsabex.protocol.ProtocolCallback;

/**
 * Result of a controller call. success may run off the main thread; the default failure shows the
 * error's message on the main thread.
 */
public abstract class DataCallback<T> {

    private Context mContext;

    public DataCallback(Context context) {
        mContext = context;
    }

    public abstract void success(T data);

    public void failure(final ProtocolCallback.ProtocolError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context c = mContext != null ? mContext : SolsabexApplication.getApp();
                Toast.makeText(c, error.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
