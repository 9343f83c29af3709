/*
 * Checks how ProtocolCallback maps each RetrofitError kind to a ProtocolError code and message.
 * map subclasses the callback with an anonymous class whose failure(ProtocolError) stores the
 * mapped error, then calls the Retrofit-facing failure(RetrofitError) and returns what was stored.
 * This only works if the mapping calls failure(ProtocolError) on the calling thread before it
 * returns; if not, map returns null and check throws a NullPointerException.
 */
package cn.solsabex.solsabex.protocol;

import static org.junit.Assert.*;

import cn.solsabex.solsabex.http.exception.ResultException;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

/** How ProtocolCallback turns each kind of RetrofitError into the code and message the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCallbackTest {
    /**
     * Only labels the errors; no request is sent to it.
     */
    private static final String URL = "http://127.0.0.1/v2/do_task";

    private static ProtocolCallback.ProtocolError map(RetrofitError error) {
        // A one-element array, because the anonymous class can only capture effectively final
        // locals but must still hand a value back.
        ProtocolCallback.ProtocolError[] out = new ProtocolCallback.ProtocolError[1];
        new ProtocolCallback<Object>() {
            @Override
            public void failure(ProtocolError pr) {
                out[0] = pr;
            }

            @Override
            public void success(Object o, Response response) {
            }
        }.failure(error);
        return out[0];
    }

    private static void check(RetrofitError error, int code, String msg) {
        ProtocolCallback.ProtocolError e = map(error);
        assertEquals(code, e.code);
        assertEquals(msg, e.msg);
    }

    private static RetrofitError http(int status) {
        // A response with the given status, reason "x", no headers and no body.
        return RetrofitError.httpError(URL, new Response(URL, status, "x", Collections.emptyList(), null), null, null);
    }

    private static RetrofitError network(IOException cause) {
        return RetrofitError.networkError(URL, cause);
    }

    @Test
    public void mapsEachKindOfError() {
        check(http(502), ProtocolErrorCode.SERVER_ERR_CODE, ProtocolErrorCode.SERVER_ERR_VALUE);
        // For 404 the code is the status minus 1005, so 404 gives -601, with its own message.
        check(http(404), 404 - 1005, ProtocolErrorCode.SERVER_ERR_VALUE1);

        String noNet = ProtocolErrorCode.NETWORK_ERR_VALUE, timeout = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_VALUE;
        // Unknown host and refused connection both count as no network.
        check(network(new UnknownHostException()), ProtocolErrorCode.NETWORK_ERR_CODE, noNet);
        check(network(new ConnectException()), ProtocolErrorCode.NETWORK_ERR_CODE, noNet);
        // ConnectTimeoutException and SocketTimeoutException both extend InterruptedIOException,
        // and all three map to the timeout code; a plain IOException falls through to the
        // unexpected code.
        check(network(new ConnectTimeoutException()), ProtocolErrorCode.NETWORK_TIME_OUT_ERR_CODE, timeout);
        check(network(new SocketTimeoutException()), ProtocolErrorCode.NETWORK_TIME_OUT_ERR_CODE, timeout);
        check(network(new InterruptedIOException()), ProtocolErrorCode.NETWORK_TIME_OUT_ERR_CODE, timeout);
        check(network(new IOException()), ProtocolErrorCode.UNEXPECTED_ERR_CODE, ProtocolErrorCode.UNEXPECTED_ERR_VALUE);

        check(RetrofitError.conversionError(URL, null, null, null, new ConversionException("bad")),
                ProtocolErrorCode.CONVERSION_ERR_CODE, ProtocolErrorCode.CONVERSION_ERR_VALUE);

        // A ResultException passes its own server code and message through unchanged.
        check(RetrofitError.unexpectedError(URL, new ResultException(130013, "该任务已不存在")), 130013, "该任务已不存在");
        // Code 120004 always gets the fixed login-expired message, whatever message the exception
        // held.
        check(RetrofitError.unexpectedError(URL, new ResultException(120004, "token")), 120004, "登入信息过期,请重新登入!");
        check(RetrofitError.unexpectedError(URL, new IllegalStateException()),
                ProtocolErrorCode.UNEXPECTED_ERR_CODE, ProtocolErrorCode.UNEXPECTED_ERR_VALUE);
    }
}
