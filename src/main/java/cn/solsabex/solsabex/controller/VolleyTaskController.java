/*
 * Wraps two server endpoints as asynchronous calls. Each method turns its integer arguments into
 * query parameters, builds the address with getRequestUrl, and hands it to the inherited
 * baseStringRequest, which posts it on a shared Volley queue and parses the reply. The anonymous
 * StringDataCallback carries the result class used to decode the return_value field. It relays
 * success or failure unchanged to the caller's VolleyDataCallback.
 */
package cn.solsabex.solsabex.controller;

import android.content.Context;

import cn.solsabex.solsabex.controller.base.BaseController;
import cn.solsabex.solsabex.controller.base.RequestConstant;
import cn.solsabex.solsabex.controller.base.ResultException;
import cn.solsabex.solsabex.controller.base.StringDataCallback;
import cn.solsabex.solsabex.controller.base.VolleyDataCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.SolsabexActivityDetail;

import java.util.HashMap;
import java.util.Map;

public class VolleyTaskController extends BaseController{
    /**
     * Passed to every baseStringRequest call; a call made while no queue exists yet creates the
     * shared queue from this context's application context.
     */
    private Context context;

    public VolleyTaskController(Context context) {
        this.context=context;
    }

    public void login1() {

    }

    public void uploadFileRecode() {

    }

    /**
     * Ids become strings by concatenation; e.g. child_id 7 and package_id 3 give child_id=7 and
     * package_id=3. Their order in the address follows HashMap iteration, not insertion.
     */
    public void toExstRecommend(int child_id, int package_id, final VolleyDataCallback<EmptyResult> callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("child_id", child_id + "");
        param.put("package_id", package_id + "");
        String url = getRequestUrl(RequestConstant.DISABLE_PACKAGE, param);
        baseStringRequest(context, url, new StringDataCallback<EmptyResult>(EmptyResult.class) {
            @Override
            public void success(EmptyResult result) {
                callback.success(result);
            }

            @Override
            public void failure(ResultException error) {
                callback.failure(error);
            }
        });
    }

    public void getActivityDetail(int activity_id, final VolleyDataCallback<SolsabexActivityDetail> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("activity_id", activity_id + "");
        String url = getRequestUrl(RequestConstant.GET_ACTIVITY_DETAIL, param);
        baseStringRequest(context, url, new StringDataCallback<SolsabexActivityDetail>(SolsabexActivityDetail.class) {
            @Override
            public void success(SolsabexActivityDetail result) {
                callback.success(result);
            }

            @Override
            public void failure(ResultException error) {
                callback.failure(error);
            }
        });
    }

}
