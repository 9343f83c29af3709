package cn.solsabex.solsabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.controller.UserController;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in, a bounded wait that lets Retrofit's callbacks reach the
 * main looper, and members logged in through the app's own controllers.
 */
public final class TestSupport {
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private TestSupport() {
    }

    /** Starts the server stand-in (once) and logs out whoever an earlier test left logged in. */
    public static void start() {
        StandInServer.startDefault();
        settle();
        new UserController().loginOut();
    }

    /**
     * Lets the replies that an earlier test's screens still wait for land first (until the main
     * looper has had nothing to run for 200 ms), so they don't reach this test's member. What they
     * throw belongs to the earlier test.
     */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 200) {
            if (!looper.isIdle()) {
                try {
                    looper.idle();
                } catch (RuntimeException leftOver) {
                    // a reply for a screen of an earlier test
                }
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number no earlier login used. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Logs a new member in by phone and SMS code, as the login screen does. */
    public static UserInfo login(String phone) {
        UserController controller = new UserController();
        controller.loginCode(phone, new DataCallback<EmptyResult>(SolsabexApplication.getApp()) {
            @Override
            public void success(EmptyResult data) {
            }
        });
        waitUntil(() -> StandInServer.loginCode(phone) != null);
        AtomicReference<UserInfo> user = new AtomicReference<>();
        controller.login(phone, StandInServer.loginCode(phone), callback(user));
        waitUntil(() -> user.get() != null);
        return user.get();
    }

    /** Logs a new member in and adds a child, as baby setup does. */
    public static UserInfo loginWithChild() {
        login(newPhone());
        BabyController.BabyInfo info = new BabyController.BabyInfo();
        info.gender = 1;
        info.birthday = "2015-06-01";
        AtomicReference<UserInfo> user = new AtomicReference<>();
        new BabyController().addChild(info, callback(user));
        waitUntil(() -> user.get() != null);
        return user.get();
    }

    private static DataCallback<UserInfo> callback(AtomicReference<UserInfo> out) {
        return new DataCallback<UserInfo>(SolsabexApplication.getApp()) {
            @Override
            public void success(UserInfo data) {
                out.set(data);
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                throw new AssertionError(error.msg);
            }
        };
    }
}
