// Stand-in for the Umeng share SDK's com.umeng.socialize.utils.Log (not served by any registry):
// hands on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
