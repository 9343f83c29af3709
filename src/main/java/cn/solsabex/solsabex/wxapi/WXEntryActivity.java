/*
 * An Activity that receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. A successful auth response (type 1) goes to
 * to3Login, which exchanges the code through HttpURLTools; the answer comes back through mHandler.
 * On WEI_LOGIN_BACK, wei_request_type chooses between the login and the account-bind request, and
 * each finishes the activity when it completes. A share response (type 2) replays the ShareEntity
 * saved in app storage. Every other response, and a failed auth, closes the activity at once.
 */
package cn.solsabex.solsabex.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.BabySettingActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.share.ShareController;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.user.WeiLoginBack;
import cn.solsabex.solsabex.user.controller.UserController;
import cn.solsabex.solsabex.wxapi.util.HttpURLTools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    
	/**
	 * Created in onCreate, and onNewIntent also uses it.
	 */
	private IWXAPI api;

	
	private Button checkBtn, launchBtn, payBtn, gotoBtn, regBtn, favButton;

	UserController mController=new UserController();

	ShareController shareController=new ShareController();
	
	/**
	 * Receives the outcome of the access-token request started in to3Login: a WeiLoginBack on
	 * WEI_LOGIN_BACK, or WEI_LOGIN_FAILED.
	 */
	private Handler mHandler;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		mHandler=new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what){
					case HttpURLTools.WEI_LOGIN_BACK:
						//微信授权信息获取成功
						WeiLoginBack wlb= (WeiLoginBack) msg.obj;
						// A request type of 0 means login; any other value, for example 1, binds
						// the WeChat account to the current user.
						if(SolsabexApplication.wei_request_type==0){
							showLoading("正在使用微信账号登录");
							send3Login(wlb);
						}else{
							send3Bind(wlb);
						}
						break;
					case HttpURLTools.WEI_LOGIN_FAILED:
						//微信授权信息获取失败
						hideLoading();
						finish();
						break;
				}
			}
		};
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
        // Dispatches the intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent() calls see the newest callback.
		setIntent(intent);
        api.handleIntent(intent, this);
	}


	
	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
		switch (req.getType()) {
		case 3: //微信请求获取消息
			goToGetMsg();		
			break;
		case 4: //微信请求显示消息
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		case 6: //由微信启动
			showAppMsg("启动来自微信!");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the WeChat token fields with platform code 1. On success it closes the login screen
	 * through LoginActivity.getInstance(), so that screen must still be alive, then opens baby
	 * setup when checkBaby() is true and the main tabs otherwise.
	 */
	private void send3Login(WeiLoginBack wlb) {
		mController.to3login(1, wlb.getOpenid()
				, wlb.getAccess_token(), wlb.getExpires_in()
				, wlb.getRefresh_token(),wlb.getUnionid(),new DataCallback<UserInfo>(this) {
					@Override
					public void success(UserInfo data) {
						LoginActivity.getInstance().finish();
						if(User.getUser().checkBaby())
							WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, BabySettingActivity.class));
						else
							WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, MainTabActivity.class));
						WXEntryActivity.this.hideLoading();
						WXEntryActivity.this.finish();
					}
					@Override
					public void failure(ProtocolCallback.ProtocolError error) {
						super.failure(error);
						WXEntryActivity.this.hideLoading();
						WXEntryActivity.this.finish();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void send3Login2(WeiLoginBack wlb){
		RequestQueue queue= Volley.newRequestQueue(this);
		String url= getString(R.string.api_host)+"/v2/login_with_3rd_platform?open_platform="+"1"
				+"&uid="+wlb.getOpenid()+"&access_token="+wlb.getAccess_token()
				+"&expires_in="+wlb.getExpires_in()+"&refresh_token="+wlb.getRefresh_token()
				+"&unionid="+wlb.getUnionid();
		JsonObjectRequest jor=new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("sorry,Error"+response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error"+ error.getMessage());

			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return SolsabexApplication.mHeaders;
			}
		};
		queue.add(jor);
	}


	private void send3Login1(WeiLoginBack wlb){
		RequestQueue queue= Volley.newRequestQueue(this);
		String strUrl= getString(R.string.api_host)+"/v2/login_with_3rd_platform?open_platform="+"1"
				+"&uid="+wlb.getOpenid()+"&access_token="+wlb.getAccess_token()
				+"&expires_in="+wlb.getExpires_in()+"&refresh_token="+wlb.getRefresh_token()
				+"&unionid="+wlb.getUnionid();
		StringRequest stringRequest=new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("sorry,Error"+response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error"+ error.getMessage());

			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return SolsabexApplication.mHeaders;
			}
		};
		queue.add(stringRequest);
	}
	
	
	private String openId="",code="";
	/**
	 * Sends the same token fields as send3Login but through the bind endpoint, and keeps the user
	 * on their current screen instead of opening a new one.
	 */
	private void send3Bind(WeiLoginBack wlb) {
		mController.toBind3Platform(1, wlb.getOpenid()
				, wlb.getAccess_token(), wlb.getExpires_in()
				, wlb.getRefresh_token(),wlb.getUnionid(),new DataCallback<UserInfo>(this) {
					@Override
					public void success(UserInfo data) {
						WXEntryActivity.this.hideLoading();
						WXEntryActivity.this.finish();
					}
					@Override
					public void failure(ProtocolCallback.ProtocolError error) {
						super.failure(error);
						// On failure the activity stays open for 2*1000 ms, that is 2 seconds,
						// after the base failure handling before the loader is hidden and it
						// finishes.
						WXEntryActivity.this.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								WXEntryActivity.this.hideLoading();
								WXEntryActivity.this.finish();
							}
						},2*1000);

					}
				});
	}

	
	/**
	 * showLoading runs first, so each branch that finishes also hides the loader or leaves the
	 * activity.
	 */
	@Override
	public void onResp(BaseResp resp) {
		showLoading();
		openId = resp.openId;
		if(resp.getType() == 1) {
			//用于微信登录认证
			code = ((SendAuth.Resp) resp).code;
			// Only this branch returns early, skipping the finish() below; the activity stays open
			// until mHandler gets the token result.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				showLoading("正在微信登录");
				to3Login(resp.openId, ((SendAuth.Resp) resp).code);
				return;
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				showAppMsg("您取消了微信授权登录!");
				hideLoading();
				finish();
			} else {
				showAppMsg("微信认证失败,请重试或使用手机号登录。");
				hideLoading();
				finish();
			}
		}else if(resp.getType() == 5){
			//支付回调
		}else if(resp.getType() == 1){
			//登录回调
		}else if(resp.getType() == 2){
			//分享回调
			ShareEntity se=new Gson().fromJson(SolsabexApplication.getApp().getString("share_value_name",""),ShareEntity.class);
			// Replays the ShareEntity that was stored as JSON under share_value_name in app
			// storage.
			shareController.share(se);
		}
		// The only label is default, so finish() runs for any errCode on every path that reaches
		// here.
		switch (resp.errCode) {
		default:
			finish();
			break;
		}
	}

	/**
	 * Builds the OAuth access_token URL that exchanges the authorization code and hands it to
	 * HttpURLTools with mHandler, which handles WEI_LOGIN_BACK and WEI_LOGIN_FAILED.
	 */
	private void to3Login(String openId,String code){
		HttpURLTools httpUrlTools=new HttpURLTools();
		String url=getString(R.string.wx_api_host)+"/sns/oauth2/access_token?"
				+"appid="+"YOUR_WECHAT_APP_ID"+"&secret="+"YOUR_WECHAT_APP_SECRET"
				+"&code="+code+"&grant_type=authorization_code";
		httpUrlTools.getWeixinUrl(this,url,mHandler);
	}
	
	private void goToGetMsg() {

	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject extendObject = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组織一個待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(extendObject.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(extendObject.filePath);
		
	}

}
