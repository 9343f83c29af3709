/*
 * Holds the request plumbing that controllers inherit: getRequestUrl appends a path and query
 * string to a fixed base address, and baseStringRequest posts that address through one static
 * Volley queue. Each reply is read as an envelope whose result_code decides between decoding
 * return_value into the callback's class and reporting the server's code and description. Parse
 * errors and transport errors both become the unexpected-error code.
 */
package cn.solsabex.solsabex.controller.base;

import android.content.Context;

import cn.solsabex.solsabex.SolsabexApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class BaseController {
    /**
     * Created lazily on the first request, then reused by every instance.
     */
    private static RequestQueue mQueue;

    public void baseStringRequest(Context context, String url, final StringDataCallback callback) {
        // One queue serves every request, so its dispatcher threads are started once.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Gson reads the envelope fields, while the JSONObject above supplies
                    // return_value as raw text for the second, typed decode.
                    ReturnFormat reFormat = new Gson().fromJson(response, ReturnFormat.class);
                    if (reFormat.getResult_code() == RequestProtocol.SUCCESS) {
                        callback.success(new Gson().fromJson(jsonObject.getString("return_value"), callback.getObject()));
                    } else {
                        callback.failure(new ResultException(reFormat.getResult_code(), reFormat.getDescription()));
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and a missing return_value key. It also covers any
                    // exception thrown inside callback.success, so a success handler that throws
                    // is followed by a failure call.
                    callback.failure(new ResultException(RequestProtocol.UNEXPECTED_ERR_CODE, RequestProtocol.UNEXPECTED_ERR_VALUE));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failure(new ResultException(RequestProtocol.UNEXPECTED_ERR_CODE, RequestProtocol.UNEXPECTED_ERR_VALUE));
                System.out.println("sorry,Error" + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request sends the application-wide header map.
                return SolsabexApplication.mHeaders;
            }
        };
        mQueue.add(stringRequest);
    }

    public String getRequestUrl(String interfaceStr, Map<String, String> param) {
        String url = "https://api.service.example/" + interfaceStr;
        if (param != null && param.size() > 0) {
            url += "?";
            for (String key : param.keySet()) {
                url += key + "=" + param.get(key) + "&";
            }
            // Drops the trailing '&'; e.g. path v2/get_activity_detail with activity_id=5 ends in
            // v2/get_activity_detail?activity_id=5. A null or empty map adds no '?' at all.
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
