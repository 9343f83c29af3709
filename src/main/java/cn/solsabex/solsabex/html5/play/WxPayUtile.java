package cn.solsabex.solsabex.html5.play;

import android.app.Activity;

import cn.solsabex.solsabex.share.ShareController;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import data53.common.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * WeChat Pay for an order the server has already made (generate_recommend_package_order gives the
 * prepay id): signs the client pay request and hands it to WeChat, whose answer comes back to
 * wxapi; PlayConfirmActivity then asks the server whether the order is paid.
 */
public class WxPayUtile {

    private IWXAPI msgApi;

    private WxPayUtile(Activity act) {
        msgApi = WXAPIFactory.createWXAPI(act, null);
        msgApi.registerApp(ShareController.WX_APP_ID);
    }

    /**
     * Amount (fen), share url, item and trade no describe an order the server already holds, so
     * only the prepay id given to genPayReq1 goes into the request.
     */
    public static WxPayUtile getInstance(Activity act, String totalFen, String expertShareUrl, String body, String tradeNo) {
        return new WxPayUtile(act);
    }

    public void genPayReq1(String prepayId) {
        PayReq req = new PayReq();
        req.appId = ShareController.WX_APP_ID;
        req.partnerId = ShareController.PARTENT_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = AppUtil.getMD5String(String.valueOf(new Random().nextInt(10000)).getBytes());
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // Signed over the fields in name order, as WeChat Pay asks.
        List<NameValuePair> signParams = new ArrayList<>();
        signParams.add(new Pair("appid", req.appId));
        signParams.add(new Pair("noncestr", req.nonceStr));
        signParams.add(new Pair("package", req.packageValue));
        signParams.add(new Pair("partnerid", req.partnerId));
        signParams.add(new Pair("prepayid", req.prepayId));
        signParams.add(new Pair("timestamp", req.timeStamp));
        req.sign = genAppSign(signParams);

        msgApi.sendReq(req);
    }

    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            sb.append(p.getName()).append('=').append(p.getValue()).append('&');
        }
        sb.append("key=").append(ShareController.APP_SIGN);
        return AppUtil.getMD5String(sb.toString().getBytes()).toUpperCase();
    }

    private static class Pair implements NameValuePair {
        private final String name, value;

        Pair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
