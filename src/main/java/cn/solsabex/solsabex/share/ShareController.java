/*
 * Reports shares to the remote ShareProtocol service, fetches share content for an object, and
 * holds shared key and app-identifier constants. The constructor takes the ShareProtocol proxy
 * from the HttpClient singleton. Both share overloads post platform, object type, object id and
 * content and ignore the outcome. getShareContent passes its result on to a DataCallback.
 */
package cn.solsabex.solsabex.share;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.ShareContentSolsabex;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.protocol.response.ShareProtocol;

import retrofit.client.Response;

public class ShareController {

    //分享公用的key
    public static final String KEY = "YOUR_SHARE_KEY";

    //分享公用的微信appid，qq appId，appSerect,parientId
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRER = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRER = "YOUR_QQ_APP_SECRET";
    public static final String PARTENT_ID = "YOUR_PARTNER_ID";
    public static final String APP_SIGN = "YOUR_APP_SIGN";

    /**
     * Plain string constant; nothing in this class reads it.
     */
    public static final String SHARE_NATIVE_NAME = "share_value_name";
    private ShareProtocol mProtocol;

    public ShareController() {
        // Resolved once per instance, so every request made through this controller uses the same
        // proxy.
        mProtocol = HttpClient.getInstance().getService(ShareProtocol.class);
    }

    /**
     * Fire-and-forget: both callback branches are empty, so a failed report is dropped and the
     * caller gets no signal either way.
     */
    public void share(int platform, int object_type, int object_id, String share_content) {
        mProtocol.share(platform, object_type, object_id, share_content, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
            }
        });
    }

    public void share(ShareEntity se) {

        // Unpacks the ShareEntity into the same four values the other overload takes. se must not
        // be null, since its getters run before any request is made.
        mProtocol.share(se.getPlatform(), se.getObject_type(), se.getObject_id(), se.getShare_content(), new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
            }
        });
    }

    public void getShareContent(int object_type, int object_id, final DataCallback<ShareContentSolsabex> callback) {

        // Unlike share, this passes both outcomes on to callback, which therefore must not be
        // null.
        mProtocol.get_share_content(object_type, object_id, new ProtocolCallback<ShareContentSolsabex>() {
            @Override
            public void failure(ProtocolError error) {

                callback.failure(error);
            }

            @Override
            public void success(ShareContentSolsabex content, Response response) {
                callback.success(content);
            }
        });
    }
}
