/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
 * registry). WeChat itself can't be had here, so the IWXAPI it makes answers requests locally, as
 * WeChat would: sendReq starts the app's <package>.wxapi.WXEntryActivity (package = the Context's
 * package name) with the response in the Intent's extras, and handleIntent on that activity rebuilds
 * the response and hands it to handler.onResp.
 *   SendAuth.Req -> SendAuth.Resp, errCode ERR_OK, code "code-" + state + "-" + n (n counts up).
 *   PayReq       -> PayResp, errCode ERR_COMM (unpaid: no payment can be made here).
 * Extras (a test may deliver a response itself with the same ones):
 *   "_wxapi_command_type" int: 1 auth, 2 share, 5 pay (no extra: handleIntent returns false)
 *   "_wxapi_baseresp_errcode" int, "_wxapi_baseresp_openId" String,
 *   "_wxapi_sendauth_resp_token" String (the code), "_wxapi_sendauth_resp_state" String,
 *   "_wxapi_payresp_prepayid" String.
 * Requests from WeChat (which only WeChat starts; a test delivers them with these extras) go to
 * handler.onReq: "_wxapi_command_type" 3 get-message, 4 show-message (ShowMessageFromWX.Req with
 * "_wxobject_description", "_wxappextendobject_extInfo", "_wxappextendobject_filePath"),
 * 6 launched from WeChat; "_wxapi_baseresp_openId" gives the request's openId.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String TYPE = "_wxapi_command_type";
    static final String ERR_CODE = "_wxapi_baseresp_errcode";
    static final String OPEN_ID = "_wxapi_baseresp_openId";
    static final String CODE = "_wxapi_sendauth_resp_token";
    static final String STATE = "_wxapi_sendauth_resp_state";
    static final String PREPAY_ID = "_wxapi_payresp_prepayid";

    private static int codeCount = 0;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context);
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context context;

        LocalWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent i = new Intent();
            i.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                String state = ((SendAuth.Req) req).state;
                i.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                i.putExtra(CODE, "code-" + state + "-" + (++codeCount));
                i.putExtra(STATE, state);
            } else if (req instanceof PayReq) {
                i.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                i.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
            } else {
                return false;
            }
            context.startActivity(i);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) return false;
            final int type = intent.getIntExtra(TYPE, 0);
            if (type == 3 || type == 4 || type == 6) {
                BaseReq req;
                if (type == 4) {
                    ShowMessageFromWX.Req r = new ShowMessageFromWX.Req();
                    r.message = new WXMediaMessage();
                    r.message.description = intent.getStringExtra("_wxobject_description");
                    WXAppExtendObject obj = new WXAppExtendObject();
                    obj.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
                    obj.filePath = intent.getStringExtra("_wxappextendobject_filePath");
                    r.message.mediaObject = obj;
                    req = r;
                } else {
                    req = new BaseReq() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                req.openId = intent.getStringExtra(OPEN_ID);
                handler.onReq(req);
                return true;
            }
            BaseResp resp;
            if (type == 1) {
                SendAuth.Resp r = new SendAuth.Resp();
                r.code = intent.getStringExtra(CODE);
                r.state = intent.getStringExtra(STATE);
                resp = r;
            } else if (type == 5) {
                PayResp r = new PayResp();
                r.prepayId = intent.getStringExtra(PREPAY_ID);
                resp = r;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.openId = intent.getStringExtra(OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
