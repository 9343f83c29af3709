/*
 * Loads icons of one type from the server and hands them to a DataCallback. The Retrofit-style
 * IconProtocol service comes from the shared HttpClient, and each reply is passed on: failures as
 * the ProtocolError, successes as the icon array only.
 */
package cn.solsabex.solsabex.icon;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.IconProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.Icon;

import retrofit.client.Response;

public class IConController {
    /**
     * Created once per controller from the HttpClient singleton and reused for every getIcons
     * call.
     */
    private IconProtocol mProtocol= HttpClient.getInstance().getService(IconProtocol.class);
    public void getIcons(int icon_type, final DataCallback<Icon[]> callback){
        mProtocol.getIcons(icon_type, new ProtocolCallback<Icon[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(Icon[] icons, Response response) {
                // The Retrofit Response with its headers and status is dropped here; callers
                // receive only the parsed icons.
                callback.success(icons);
            }
        });
    }
}
