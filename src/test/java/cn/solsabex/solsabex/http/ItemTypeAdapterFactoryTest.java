/*
 * Checks that Gson, with ItemTypeAdapterFactory registered, unwraps the return_value of the
 * envelope into DoTask for the two success codes used here, and that another code raises
 * ResultException carrying that code and the description.
 */
package cn.solsabex.solsabex.http;

import static org.junit.Assert.*;

import cn.solsabex.solsabex.http.converter.ItemTypeAdapterFactory;
import cn.solsabex.solsabex.http.exception.ResultException;
import cn.solsabex.solsabex.protocol.response.DoTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server envelope {result_code, description, return_value} as HttpClient's Gson reads it. */
@RunWith(RobolectricTestRunner.class)
public class ItemTypeAdapterFactoryTest {
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();

    private DoTask read(int code, String returnValue) {
        // Builds the envelope with a fixed description of "说明", which is what the error case
        // expects as the exception message.
        return gson.fromJson("{\"result_code\":" + code + ",\"description\":\"说明\",\"return_value\":" + returnValue + "}", DoTask.class);
    }

    @Test
    public void unwrapsSuccessAndTurnsErrorCodesIntoResultException() {
        // Both 100000 and 200002 count as success here; a field that is absent from return_value
        // keeps its default.
        assertEquals(3, read(100000, "{\"v_coin\":3,\"task_status\":\"0000001\"}").getV_coin());
        assertEquals("0000001", read(200002, "{\"task_status\":\"0000001\"}").getTask_status());

        DoTask empty = read(100000, "\"\""); // an empty return_value reads as an empty object
        assertNotNull(empty);
        assertEquals(0, empty.getV_coin());
        assertNull(empty.getTask_status());

        try {
            // fail() is reached only if 130013 does not throw.
            read(130013, "{}");
            fail();
        } catch (ResultException e) {
            assertEquals(130013, e.getErrCode());
            assertEquals("说明", e.getMessage());
        }
    }
}
