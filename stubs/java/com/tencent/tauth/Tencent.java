/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent (not served by any registry). QQ can't be had
 * here: no session is ever valid, and login answers at once (on the main looper) as QQ would, with
 * a JSONObject holding "openid", "access_token" and "expires_in" derived from the app id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject o = new JSONObject();
        try {
            o.put("openid", "qq-openid-" + appId);
            o.put("access_token", "qq-token-" + appId);
            o.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(o);
            }
        });
        return 0;
    }
}
