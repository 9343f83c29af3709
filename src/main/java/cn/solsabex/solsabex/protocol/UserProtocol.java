/*
 * Declares Retrofit 1 account requests: sending a login code, logging in, binding a phone or an
 * outside platform, and updating the member profile. All but the last post form fields;
 * updateMember sends multipart parts, so it can upload the avatar file along with the text values.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserInfo;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface UserProtocol {

    @FormUrlEncoded
    @POST("/v2/login_code")
    void loginCode(@Field("cellphone") String cellphone,
                   ProtocolCallback<EmptyResult> callback);

    @FormUrlEncoded
    @POST("/v2/login")
    void login(@Field("cellphone")   String  cellphone,
               @Field("idfa") String idfa,
               @Field("password") String password,
               @Field("source_id") int source_id,
               ProtocolCallback<UserInfo> callback);

    @FormUrlEncoded
    @POST("/v2/bind_cellphone")
    void bind_cellphone(@Field("cellphone")  String cellphone,
                        @Field("password")  String password,
                        ProtocolCallback<UserInfo> callback);


    /**
     * Takes exactly the same fields as login_with_3rd_platform and differs only in path;
     * expires_in is an int, so it is always sent.
     */
    @FormUrlEncoded
    @POST("/v2/bind_with_3rd_platform")
    void bind_with_3rd_platform(
            @Field("open_platform")   int open_platform,
            @Field("uid")  String  uid,
            @Field("access_token") String access_token,
            @Field("expires_in")   int expires_in,
            @Field("refresh_token")  String refresh_token,
            @Field("unionid") String unionid,
            ProtocolCallback<UserInfo> callback);

    @FormUrlEncoded
    @POST("/v2/login_with_3rd_platform")
    void login_with_3rd_platform(
            @Field("open_platform")   int open_platform,
            @Field("uid")  String  uid,
            @Field("access_token") String access_token,
            @Field("expires_in")   int expires_in,
            @Field("refresh_token")  String refresh_token,
            @Field("unionid") String unionid,
            ProtocolCallback<UserInfo> callback);

    /**
     * Multipart lets the avatar TypedFile go as raw file bytes with its own mime type, while the
     * String and int parts are converted and sent beside it.
     */
    @Multipart
    @POST("/v2/update_member")
    void updateMember(
            @Part("nickname") String nickname,
            @Part("avatar") TypedFile avatar,
            @Part("location") String location,
            @Part("child_id") int child_id,
            @Part("relationship") int relationship,
            ProtocolCallback<UserInfo> callback
    );


}
