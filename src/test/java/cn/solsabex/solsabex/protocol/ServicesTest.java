/*
 * Two service tests against the test server. The first deletes a child's reward through the
 * Retrofit BabyProtocol service and checks that the server's reward list shrinks by one, read
 * before and after by rewards. The second sends the same Volley string request through
 * BaseController twice and checks that the second reply adds no NetworkDispatcher threads, which
 * shows that the requests share one queue.
 */
package cn.solsabex.solsabex.protocol;

import static org.junit.Assert.assertEquals;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.controller.base.BaseController;
import cn.solsabex.solsabex.controller.base.ResultException;
import cn.solsabex.solsabex.controller.base.StringDataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.reward.Steps;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit.client.Response;

/** Service calls that no screen shows on its own: the baby service's reward delete, the Volley requests. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private static JsonArray rewards(int childId) {
        // Reads the child's rewards directly from the server, as the "objects" array.
        return Steps.post("/v2/get_user_rewards", "child_id", childId).getAsJsonObject().getAsJsonArray("objects");
    }

    @Test
    public void babyServiceDeletesTheChildsReward() {
        // loginWithChild returns the user; the first child's id is used in both the delete and the
        // reads.
        int childId = TestSupport.loginWithChild().getChildren()[0].getChild_id();
        JsonArray before = rewards(childId);
        AtomicInteger done = new AtomicInteger();
        HttpClient.getInstance().getService(BabyProtocol.class).deleteUserReward(
                before.get(0).getAsJsonObject().get("reward_id").getAsInt(), childId, new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        throw new AssertionError(error.msg);
                    }

                    @Override
                    public void success(UserInfo info, Response response) {
                        done.incrementAndGet();
                    }
                });
        // The callback runs asynchronously, so the test waits for exactly one success.
        TestSupport.waitUntil(() -> done.get() == 1);
        // For example, five rewards before the delete must leave four.
        assertEquals(before.size() - 1, rewards(childId).size());
    }

    @Test
    public void volleyRequestsShareOneQueue() {
        AtomicInteger replies = new AtomicInteger();
        // Success and failure both count as a reply, since this test checks the shared queue, not
        // the answer.
        StringDataCallback<Object> counted = new StringDataCallback<Object>(Object.class) {
            @Override
            public void success(Object result) {
                replies.incrementAndGet();
            }

            @Override
            public void failure(ResultException error) {
                replies.incrementAndGet();
            }
        };
        String url = StandInServer.baseUrl() + "/v2/update_check";
        new BaseController().baseStringRequest(SolsabexApplication.getApp(), url, counted);
        TestSupport.waitUntil(() -> replies.get() == 1);
        // Counted after the first reply, when the queue that request created already has its
        // dispatcher threads running.
        long dispatchers = dispatchers();
        new BaseController().baseStringRequest(SolsabexApplication.getApp(), url, counted);
        TestSupport.waitUntil(() -> replies.get() == 2);
        // A second RequestQueue would start its own dispatchers, so an equal count means the first
        // queue was reused.
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // NetworkDispatcher extends Thread, so this counts the live Volley dispatcher threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
