/*
 * Sends interface stay-time statistics through the service taken from the shared HttpClient. The
 * request is fire-and-forget: both callback methods are empty, so the caller learns nothing of
 * success or failure.
 */
package cn.solsabex.solsabex.app.controller;

import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.SolsabexProtocol;
import cn.solsabex.solsabex.protocol.response.EmptyResult;

import retrofit.client.Response;

public class SolsabexController {
    private SolsabexProtocol mSolsabexProtocol;

    public SolsabexController() {
        mSolsabexProtocol = HttpClient.getInstance().getService(SolsabexProtocol.class);
    }

    public void statistics_interface_stay_time(String interface_id, int action) {
        mSolsabexProtocol.statistics_interface_stay_time(interface_id, action,
                new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {

            }

            @Override
            public void success(EmptyResult data, Response response) {

            }
        });
    }
}
