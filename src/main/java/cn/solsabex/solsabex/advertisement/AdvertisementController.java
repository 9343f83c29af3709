/*
 * Wraps the advertisement service taken from the shared HttpClient. getAds forwards the list
 * request and passes its failure or array result to the caller's DataCallback. adClick sends a
 * click report whose outcome is ignored. The service is looked up once, in the constructor.
 */
package cn.solsabex.solsabex.advertisement;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.AdvertisementProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.Advertisement;
import cn.solsabex.solsabex.protocol.response.EmptyResult;

import retrofit.client.Response;

public class AdvertisementController {

    private AdvertisementProtocol mProtocol;

    public AdvertisementController() {
        mProtocol = HttpClient.getInstance().getService(AdvertisementProtocol.class);
    }

    public void getAds(final DataCallback<Advertisement[]> callback) {
        // The one-argument overload always asks for type 1.
        getAds(callback, 1);
    }

    public void getAds(final DataCallback<Advertisement[]> callback, int type) {
        mProtocol.getAds(type, new ProtocolCallback<Advertisement[]>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(Advertisement[] data, Response response) {
                callback.success(data);
            }
        });
    }

    public void adClick(int advertisementId) {
        // Both callbacks are empty, so the caller gets no signal whether the click was recorded.
        mProtocol.adClick(advertisementId, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
            }

            @Override
            public void success(EmptyResult data, Response response) {

            }
        });
    }
}
