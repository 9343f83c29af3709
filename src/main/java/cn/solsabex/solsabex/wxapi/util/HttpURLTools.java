/*
 * Fetches a JSON token response with Volley, copies its fields into a WeiLoginBack, and reports
 * the result to the caller's Handler. getWeixinUrl sends the request; parseLoginBack does the
 * mapping and returns null when any expected field is missing or has the wrong type. The response
 * listener treats a null result the same way the error listener treats a network error: both show
 * the failure text and send WEI_LOGIN_FAILED. On success the message carries the WeiLoginBack in
 * msg.obj.
 */
package cn.solsabex.solsabex.wxapi.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.user.WeiLoginBack;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Turns a WeChat OAuth token response into a WeiLoginBack and reports the outcome to a Handler as
 * WEI_LOGIN_BACK or WEI_LOGIN_FAILED.
 */
public class HttpURLTools {
	private static final String TAG = "HttpURLTools";
	public static final int WEI_LOGIN_BACK = 100010;//微信登陆成功
	public static final int WEI_LOGIN_FAILED = 100011;
	public void getWeixinUrl(final Context context ,String url,final Handler handler) {
		// Volley.newRequestQueue builds and starts a new queue on each call.
		RequestQueue queue = Volley.newRequestQueue(context);
		// The cast picks the constructor overload that takes a JSONObject; a null body suits a
		// GET.
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				WeiLoginBack wlb = parseLoginBack(response,context);
				// obtainMessage ties the message to this handler, so sendToTarget delivers it
				// there.
				Message msg = handler.obtainMessage();
				if(wlb != null) {
					msg.what = WEI_LOGIN_BACK;
					msg.obj = wlb;
				} else {
					msg.what = WEI_LOGIN_FAILED;
					SolsabexApplication.getApp().showAppMsg((Activity)context,"微信登录失败!");
				}
				msg.sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error");
				SolsabexApplication.getApp().showAppMsg((Activity)context,"微信登录失败!");
				Message msg = handler.obtainMessage();
				msg.what = WEI_LOGIN_FAILED;
				msg.sendToTarget();
			}
		});
		queue.add(jor);
	}

	/**
	 * getString and getInt throw when a key is absent, so a response lacking even one field, such
	 * as unionid, yields null.
	 */
	private WeiLoginBack parseLoginBack(JSONObject response,Context context) {
		WeiLoginBack wlb  = new WeiLoginBack();
		try {
			wlb.setAccess_token(response.getString("access_token"));
			wlb.setExpires_in(response.getInt("expires_in"));
			wlb.setRefresh_token(response.getString("refresh_token"));
			wlb.setOpenid(response.getString("openid"));
			wlb.setScope(response.getString("scope"));
			wlb.setUnionid(response.getString("unionid"));
			System.out.print(response);
		} catch (Exception e) {
			   wlb = null;
		}
		return wlb;
	}
}
