/*
 * Wraps the UserProtocol calls for login, binding, profile update and logout, and passes each
 * server result or error to the caller's DataCallback unchanged. On success, every method that
 * gets a UserInfo saves it through User.updateUserInfo before calling the callback. The two login
 * methods also put the returned tokens on the shared HttpClient and add token-key and token-secret
 * headers. They add a child-id header too when the user has children. loginOut undoes that client
 * state.
 */
package cn.solsabex.solsabex.user.controller;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.UserProtocol;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.umeng.socialize.utils.Log;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UserController{

    private UserProtocol mUserProtocol;

    public UserController() {
        // Fetched once from the shared HttpClient singleton, whose tokens and headers the login
        // methods set.
        mUserProtocol = HttpClient.getInstance().getService(UserProtocol.class);
    }

    /**
     * Sends the phone number to loginCode and passes the empty result or the error straight to the
     * callback, with no local state changed.
     */
    public void loginCode(String cellphone, final DataCallback<EmptyResult> callback) {

        mUserProtocol.loginCode(cellphone, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(EmptyResult result, Response response) {
                callback.success(result);
            }
        });
    }

    public void login(String cellphone, String code, final DataCallback<UserInfo> callback) {

        mUserProtocol.login(cellphone, "android_empty", code, 1,
                new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserInfo result, Response response) {
                        // Storing first also sets the static token fields and persists the JSON.
                        // The lines below then give the HttpClient the same token pair and the
                        // matching headers.
                        User.getUser().updateUserInfo(result);

                        HttpClient.getInstance().setTokenKey(result.getToken_key());
                        HttpClient.getInstance().setTokenSecret(result.getToken_secret());

                        SolsabexApplication.TOKEN_VALUE = result.getToken_key();
                        SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE = result.getToken_secret();

                        HttpClient.getInstance().addHeader("token-key", SolsabexApplication.TOKEN_VALUE);
                        HttpClient.getInstance().addHeader("token-secret", SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE);

                        // Only the first child's id becomes the child-id header. With two children
                        // whose first child_id is 7, the header is "7". With null or no children,
                        // no child-id header is added.
                        if(result.getChildren() != null && result.getChildren().length > 0) {
                            HttpClient.getInstance().addHeader("child-id", "" + result.getChildren()[0].getChild_id());
                        }

                        // The caller hears of success only after storage, tokens and headers are
                        // updated.
                        callback.success(result);
                    }
                });
    }

    /**
     * Sends the phone and code to bind_cellphone. Unlike login, success only stores the returned
     * user, which refreshes the static tokens but leaves HttpClient's tokens and headers as they
     * were.
     */
    public void toPhoneBind(String cellphone, String code, final DataCallback<UserInfo> callback) {
        mUserProtocol.bind_cellphone(cellphone, code, new ProtocolCallback<UserInfo>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(UserInfo result, Response response) {
                User.getUser().updateUserInfo(result);
                callback.success(result);
            }
        });
    }

    /**
     * Logging out stores an empty UserInfo, so the token becomes null and isLogin returns false,
     * and takes the tokens and headers off the HTTP client.
     */
    public void loginOut() {
        User.getUser().updateUserInfo(new UserInfo());
        HttpClient.getInstance().setTokenKey(null);
        HttpClient.getInstance().setTokenSecret(null);
        HttpClient.getInstance().removeAllHeader();
    }

    public void updateMember(String nickname
            , String avatar
            , String location
            , int child_id
            , int relationship
            , final DataCallback<UserInfo> callback) {

        // A null avatar sends no file. Otherwise the path is wrapped as an image/jpg upload,
        // without checking that the file exists.
        TypedFile tf = avatar == null ? null : new TypedFile("image/jpg", new File(avatar));

        mUserProtocol.updateMember(nickname
                , tf
                , location
                , child_id
                , relationship, new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserInfo userInfo, Response response) {
                        // The returned user replaces the stored one and its tokens are copied
                        // again to the static fields, but the HttpClient tokens and headers are
                        // not touched.
                        User.getUser().updateUserInfo(userInfo);
                        callback.success(userInfo);
                    }
                });
    }

    /**
     * Sends third-party account data to login_with_3rd_platform. On success it runs the same steps
     * as login: it stores the user, sets the HttpClient tokens, then adds token-key and
     * token-secret headers, plus child-id when there is a child.
     */
    public void to3login(int open_platform, String uid, String access_token,
                         int expires_in, String refresh_token, String unionid,
                         final DataCallback<UserInfo> callback){

       mUserProtocol.login_with_3rd_platform(
                open_platform,
                uid,
                access_token,
                expires_in,
                refresh_token,
                unionid,
                new ProtocolCallback<UserInfo>() {
                   @Override
                   public void failure(ProtocolError error) {
                       callback.failure(error);
                   }

                   @Override
                   public void success(UserInfo userInfo, Response response) {
                       Log.e("TAG","joy-to3Login-login-  ");
                       User.getUser().updateUserInfo(userInfo);

                       HttpClient.getInstance().setTokenKey(userInfo.getToken_key());
                       HttpClient.getInstance().setTokenSecret(userInfo.getToken_secret());

                       SolsabexApplication.TOKEN_VALUE = userInfo.getToken_key();
                       SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE = userInfo.getToken_secret();

                       HttpClient.getInstance().addHeader("token-key", SolsabexApplication.TOKEN_VALUE);
                       HttpClient.getInstance().addHeader("token-secret", SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE);

                       if(userInfo.getChildren() != null && userInfo.getChildren().length > 0) {
                           HttpClient.getInstance().addHeader("child-id", "" + userInfo.getChildren()[0].getChild_id());
                       }
                       callback.success(userInfo);
                   }
               });
    }

    /**
     * Sends third-party account data to bind_with_3rd_platform. Like toPhoneBind, success only
     * stores the returned user and leaves HttpClient tokens and headers unchanged.
     */
    public void toBind3Platform(int open_platform, String uid, String access_token,
                         int expires_in, String refresh_token, String unionid,
                         final DataCallback<UserInfo> callback){

        mUserProtocol.bind_with_3rd_platform(
                open_platform,
                uid,
                access_token,
                expires_in,
                refresh_token,
                unionid,
                new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserInfo userInfo, Response response) {
                        User.getUser().updateUserInfo(userInfo);
                        callback.success(userInfo);
                    }
                });
    }
}
