package cn.qy.wyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.util.PreferencesUtils;
import stub.server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on a free loopback port for each test and points the app's
 * base-URL setting at it.
 */
public abstract class TestSupport {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // screens of earlier tests that were never destroyed stay registered: each test gets a new bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = BackendServer.start(0);
        System.setProperty("wyb.base_url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        waitUntil(Duration.ZERO, condition);
    }

    /** The same, moving the fake clock on by clockStep each round (frames, layout). */
    protected static void waitUntil(Duration clockStep, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app has started the given screen (the latest start) and takes its intent. */
    protected static Intent nextScreen(Activity from, Class<?> screen) {
        waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Moves the fake clock on (countdowns, auto-closing screens). */
    protected static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void storeToken(String token) {
        PreferencesUtils.putString(context(), PreferencesUtils.KEY_TOKEN, token);
    }

    /** The backend through the app's own ServiceApi. */
    protected static ServiceApi api() {
        return ServiceUtil.getServiceInstance(ServiceApi.class);
    }

    /** Logs a seed user in with the password and stores the token, as the login screen does. */
    protected static String login(String phone, String pwd) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", phone);
        body.addProperty("pwd", pwd);
        String token = api().doLoginTest(body).toBlocking().first().getResult().get("token").getAsString();
        storeToken(token);
        return token;
    }
}
