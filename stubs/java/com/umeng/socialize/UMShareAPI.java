/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (not served by any registry).
 * The platforms can't be had here: every platform counts as installed, and doOauthVerify answers
 * at once (on the main looper) with onComplete(platform, ACTION_AUTHORIZE, data), data holding
 * "openid" and "uid" (the same), "access_token", "expires_in" and "refresh_token" derived from the
 * platform; each authorisation is a new account (a new openid each time).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String p = platform.name().toLowerCase();
        String openid = p + "-openid-" + Long.toHexString(System.nanoTime());
        final Map<String, String> data = new HashMap<>();
        data.put("openid", openid);
        data.put("uid", openid);
        data.put("access_token", p + "-access-token");
        data.put("expires_in", "7776000");
        data.put("refresh_token", p + "-refresh-token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
