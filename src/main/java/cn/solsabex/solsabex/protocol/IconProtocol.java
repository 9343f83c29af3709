/*
 * Declares one form-encoded POST call that fetches an array of icons of the given icon_type.
 */
package cn.solsabex.solsabex.protocol;

import cn.solsabex.solsabex.protocol.response.Icon;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface IconProtocol {

    @FormUrlEncoded
    @POST("/v2/get_icons")
    void getIcons(@Field("icon_type") int icon_type, ProtocolCallback<Icon[]> callback);

}
