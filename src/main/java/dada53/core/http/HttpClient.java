/*
 * Process-wide Retrofit setup. A lazily created singleton holds a mutable header map, the token
 * pair, and the RestAdapter built by install, which must run before getService. On each request
 * the interceptor adds the current headers. InnerClient then appends the app id, the app version
 * and any non-empty token fields to POST bodies that are multipart, form-encoded or empty. Replies
 * are parsed by Gson with ItemTypeAdapterFactory registered. getDefaultParamsMap builds the same
 * fields as a map for callers that add them themselves.
 */
package dada53.core.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cn.solsabex.solsabex.http.converter.ItemTypeAdapterFactory;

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

	private static final String APP_ID_VALUE = "2";
	private static final String APP_VERSION_VALUE = "1.0.0";

	private static final String APP_ID = "app_id";
	private static final String APP_VERSION = "app_version";
	private static final String TOKEN_KEY = "token_key";
	private static final String TOKEN_SECRET = "token_secret";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static HttpClient mHttpClient;
	/**
	 * install replaces this with the caller's map, so addHeader and removeHeader then change that
	 * caller's map object.
	 */
	Map<String, String> mHeaders = new HashMap<>();
	RestAdapter restAdapter;

	String tokenKey, tokenSecret;

	HttpClient() {
	}

	public static HttpClient getInstance() {
		if (mHttpClient == null) {
			mHttpClient = new HttpClient();
		}
		return mHttpClient;
	}

	public void install(Map<String, String> headers, String host, int logLevel) {
		// headers must not be null: the interceptor iterates it on every request, so later header
		// changes reach later requests.
		this.mHeaders = headers;
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				for (String k : mHeaders.keySet()) {
					request.addHeader(k, mHeaders.get(k));
				}
			}
		};

		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();
		restAdapter = new RestAdapter.Builder()
			.setLogLevel(logLevel == 0 ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
			.setRequestInterceptor(requestInterceptor)
			.setEndpoint(host)
			.setConverter(new GsonConverter(gson))
			.setClient(new InnerClient())
			.build();
	}

	/**
	 * A new map is built on each call. With tokenKey set and tokenSecret null or empty, it holds
	 * three entries.
	 */
	public Map<String, Object> getDefaultParamsMap() {
		Map<String, Object> params = new HashMap<>();
		params.put(APP_ID, APP_ID_VALUE);
		params.put(APP_VERSION, APP_VERSION_VALUE);
		if (!TextUtils.isEmpty(tokenKey)) {
			params.put(TOKEN_KEY, tokenKey);
		}
		if (!TextUtils.isEmpty(tokenSecret)) {
			params.put(TOKEN_SECRET, tokenSecret);
		}
		return params;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public void addHeader(String k, String v) {
		mHeaders.put(k, v);
	}

	public void removeHeader(String k) {
		if (mHeaders.containsKey(k)) {
			mHeaders.remove(k);
		}
	}

	public void removeAllHeader() {
		if (mHeaders != null) {
			mHeaders.clear();
		}
	}

	public <T> T getService(Class<T> service) {
		// restAdapter is null until install runs, so calling this first throws.
		return restAdapter.create(service);
	}

	/**
	 * Adds the app id, app version and token fields to every POST body.
	 */
	public class InnerClient extends OkClient {

		@Override
		public Response execute(Request request) throws IOException {
			// Tokens are read when each request is sent, so setTokenKey and setTokenSecret affect
			// later requests. Non-POST requests go out unchanged.
			if (request.getMethod().equalsIgnoreCase("POST")) {
				if (request.getBody() != null && request.getBody() instanceof MultipartTypedOutput) {
					MultipartTypedOutput out = (MultipartTypedOutput) request.getBody();
					// Parts are appended to the existing multipart body in place, and the original
					// request is sent.
					out.addPart(APP_ID, new TypedString(APP_ID_VALUE));
					out.addPart(APP_VERSION, new TypedString(APP_VERSION_VALUE));
					if (!TextUtils.isEmpty(tokenKey)) {
						out.addPart(TOKEN_KEY, new TypedString(tokenKey));
					}
					if (!TextUtils.isEmpty(tokenSecret)) {
						out.addPart(TOKEN_SECRET, new TypedString(tokenSecret));
					}

					return super.execute(request);
				}

				// A body that is neither a form nor multipart (one the converter wrote) is sent as it is.
				if (request.getBody() != null && !(request.getBody() instanceof FormUrlEncodedTypedOutput)) {
					return super.execute(request);
				}
				// Here the body is either null or form-encoded.
				FormUrlEncodedTypedOutput output = (FormUrlEncodedTypedOutput) request.getBody();
				if (output == null) {
					// A POST with no body gets a new form body holding only these fields. Because
					// the body is passed to the Request constructor, a new Request is built with
					// the original method, URL and headers.
					output = new FormUrlEncodedTypedOutput();
					output.addField(APP_ID, APP_ID_VALUE);
					output.addField(APP_VERSION, APP_VERSION_VALUE);
					if (!TextUtils.isEmpty(tokenKey)) {
						output.addField(TOKEN_KEY, tokenKey);
					}
					if (!TextUtils.isEmpty(tokenSecret)) {
						output.addField(TOKEN_SECRET, tokenSecret);
					}
					Request newReq = new Request(request.getMethod(), request.getUrl(), request.getHeaders(), output);
					return super.execute(newReq);
				} else {
					// Fields are appended to the caller's form body in place. If the caller
					// already set app_id, it is sent twice.
					output.addField(APP_ID, APP_ID_VALUE);
					output.addField(APP_VERSION, APP_VERSION_VALUE);
					if (!TextUtils.isEmpty(tokenKey)) {
						output.addField(TOKEN_KEY, tokenKey);
					}
					if (!TextUtils.isEmpty(tokenSecret)) {
						output.addField(TOKEN_SECRET, tokenSecret);
					}
				}

				return super.execute(request);
			}

			return super.execute(request);
		}

	}
}
