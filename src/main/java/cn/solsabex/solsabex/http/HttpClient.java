/*
 * Builds the shared Retrofit RestAdapter and adds common fields to outgoing requests. install must
 * run before getService, because restAdapter is only created there. Headers live in the static
 * SolsabexApplication.mHeaders map: install replaces it, and the interceptor reads it on every
 * request, so addHeader and removeHeader affect later calls. InnerClient appends app_id,
 * app_version and, when set, the token key and secret to POST multipart or form bodies.
 * getDefaultParamsMap returns the same fields as a map.
 */
package cn.solsabex.solsabex.http;

import android.text.TextUtils;

import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.http.converter.ItemTypeAdapterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.FormUrlEncodedTypedOutput;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class HttpClient {
    private static HttpClient mHttpClient;

    private RestAdapter restAdapter;

    private static final String APP_ID_KEY = "app_id";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String TOKEN_KEY = "token_key";
    private static final String TOKEN_SECRET_KEY = "token_secret";
    private static final String CHANNEL_NAME_KEY = "channel-name";
    private static final String IDFA_KEY = "idfa";
    private static final String RESOLUTION_KEY = "resolution";
    private static final String CHILD_ID = "child-id";
    private static final String EXPERT_CODE = "expert-code";

    private static final String APP_ID_VALUE = "2";
    private static final String APP_VERSION_VALUE = "2.2.0";

    /**
     * Both stay null until their setters run, and are only sent when non-empty.
     */
    private String tokenKey;
    private String tokenSecret;
    private String mAppVersionName;

    /**
     * Package-private, so code outside this package obtains the object through getInstance.
     */
    HttpClient() {

    }

    public static HttpClient getInstance() {
        // Created lazily on first call and reused after that.
        if (mHttpClient == null) {
            mHttpClient = new HttpClient();
        }
        return mHttpClient;
    }

    /**
     * 初始化restAdapter
     * 初始化app_id和app_version，软件版本
     *
     * @param logLevel 是否打log
     * @param host     服务端地址
     */
    public void install(Map<String, String> headers, String host, int logLevel,
                        String appVersionName) {
        // The caller's map object itself is stored, so later changes to it through addHeader or by
        // the caller show up in requests.
        SolsabexApplication.mHeaders = headers;
        mAppVersionName = appVersionName;
        RequestInterceptor headerInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The map is read on each request rather than captured once, so header changes
                // made after install take effect.
                for (String k : SolsabexApplication.mHeaders.keySet()) {
                    Log.e("TAG", "joy-HttpClient-header--k=" + k + "   v=" + SolsabexApplication.mHeaders.get(k));
                    request.addHeader(k, SolsabexApplication.mHeaders.get(k));
                }

            }
        };

        // Every response type is decoded through ItemTypeAdapterFactory, which checks result_code
        // and unwraps return_value.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                new ItemTypeAdapterFactory()).create();

        restAdapter = new RestAdapter.Builder()
                .setLogLevel(
                        (logLevel == 0) ? RestAdapter.LogLevel.NONE
                                : RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(headerInterceptor).setEndpoint(host)
                .setConverter(new GsonConverter(gson))
                .setClient(new InnerClient()).build();
    }

    public class InnerClient extends OkClient {

        @Override
        public Response execute(Request request) throws IOException {
            Response response;
            String method = request.getMethod();
            // Only POST bodies are changed; GET and other methods are sent exactly as Retrofit
            // built them.
            if (method.equalsIgnoreCase("POST")) {
                if (request
                        .getBody() != null
                        && (request.getBody() instanceof MultipartTypedOutput)) {

                    // Parts are added to the existing multipart body object, so the same request
                    // is sent afterwards.
                    MultipartTypedOutput multip = (MultipartTypedOutput) request
                            .getBody();
                    multip.addPart(APP_ID_KEY, new TypedString(APP_ID_VALUE));
                    multip.addPart(APP_VERSION_KEY, new TypedString(
                            mAppVersionName));
                    // Token fields are skipped when empty, so a request without a login carries
                    // only app_id and app_version.
                    if (!TextUtils.isEmpty(tokenKey)) {
                        multip.addPart(TOKEN_KEY, new TypedString(tokenKey));
                    }
                    if (!TextUtils.isEmpty(tokenSecret)) {
                        multip.addPart(TOKEN_SECRET_KEY, new TypedString(
                                tokenSecret));
                    }
                    response = super.execute(request);
                } else if (request.getBody() != null
                        && !(request.getBody() instanceof FormUrlEncodedTypedOutput)) {
                    // A body that the converter wrote is sent as it is.
                    response = super.execute(request);
                } else {
                    // This branch is reached only when the body is null or is already
                    // form-encoded.
                    FormUrlEncodedTypedOutput typedOut = (FormUrlEncodedTypedOutput) request
                            .getBody();
                    if (typedOut == null) {
                        // A POST without a body gets a new form body, and the request is rebuilt
                        // with the same method, URL and headers around it.
                        typedOut = new FormUrlEncodedTypedOutput();
                        typedOut.addField(APP_ID_KEY, APP_ID_VALUE);
                        typedOut.addField(APP_VERSION_KEY, mAppVersionName);
                        if (!TextUtils.isEmpty(tokenKey)) {
                            typedOut.addField(TOKEN_KEY, tokenKey);
                        }
                        if (!TextUtils.isEmpty(tokenSecret)) {
                            typedOut.addField(TOKEN_SECRET_KEY, tokenSecret);
                        }
                        response = super.execute(new Request(request.getMethod(), request.getUrl(),
                                request.getHeaders(), typedOut));
                    } else {
                        // An existing form body has the fields appended in place before sending.
                        typedOut.addField(APP_ID_KEY, APP_ID_VALUE);
                        typedOut.addField(APP_VERSION_KEY, mAppVersionName);
                        if (!TextUtils.isEmpty(tokenKey)) {
                            typedOut.addField(TOKEN_KEY, tokenKey);
                        }
                        if (!TextUtils.isEmpty(tokenSecret)) {
                            typedOut.addField(TOKEN_SECRET_KEY, tokenSecret);
                        }
                        response = super.execute(request);
                    }
                }
            } else {
                response = super.execute(request);
            }
            // When isPrint is on, the response's toString text is appended to a timestamped file
            // on external storage.
            if (ItemTypeAdapterFactory.isPrint)
                ItemTypeAdapterFactory.writeFileToSD(response.toString());
            return response;
        }

    }

    /**
     * Each call returns a new HashMap, so callers can add their own entries without affecting
     * other calls.
     */
    public Map<String, Object> getDefaultParamsMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(APP_ID_KEY, APP_ID_VALUE);
        params.put(APP_VERSION_KEY, mAppVersionName);
        if (!TextUtils.isEmpty(tokenKey)) {
            params.put(TOKEN_KEY, tokenKey);
        }
        if (!TextUtils.isEmpty(tokenSecret)) {
            params.put(TOKEN_SECRET_KEY, tokenSecret);
        }
        return params;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    /**
     * True when either token is null or empty, even if the other is set.
     */
    public boolean tokenIsEmpty() {
        return TextUtils.isEmpty(tokenKey) || TextUtils.isEmpty(tokenSecret);
    }

    public void addHeader(String k, String v) {
        // Map.put replaces any earlier value stored under the same key.
        SolsabexApplication.mHeaders.put(k, v);
    }

    public void removeHeader(String k) {
        if (SolsabexApplication.mHeaders.containsKey(k)) {
            SolsabexApplication.mHeaders.remove(k);
        }
    }

    public void removeAllHeader() {
        // Guarded against a null map, which is the case before install has run.
        if (SolsabexApplication.mHeaders != null) {
            SolsabexApplication.mHeaders.clear();
        }
    }

    public <T> T getService(Class<T> service) {
        // restAdapter is null until install runs, so services can only be created after it.
        return restAdapter.create(service);
    }
}
