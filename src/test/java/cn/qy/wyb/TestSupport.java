package cn.qy.wyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

    /**
     * Selects a tab of a tab-and-pager screen and waits until the pager has settled there (pages
     * further than one away lose their views, as on a phone); returns the page's view.
     */
    protected static View selectTab(FragmentActivity activity, int tabsId, int pagerId, int tab) {
        TabLayout tabs = activity.findViewById(tabsId);
        ViewPager pager = activity.findViewById(pagerId);
        tabs.getTabAt(tab).select();
        waitUntil(Duration.ofMillis(20), () -> {
            pager.computeScroll(); // a frame of the pager's scroll: nothing draws here
            for (int t = 0; t < tabs.getTabCount(); t++) {
                View page = page(activity, pagerId, t);
                if (t == tab ? page == null : page != null && Math.abs(t - tab) > 1) return false;
            }
            return true;
        });
        return page(activity, pagerId, tab);
    }

    private static View page(FragmentActivity activity, int pagerId, int tab) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + tab);
        return f == null ? null : f.getView();
    }

    /** Moves the fake clock on (countdowns, auto-closing screens). */
    protected static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A pull-to-refresh gesture on a swipe layout, until its refresh starts. */
    protected static void pull(View swipe) throws Exception {
        layout(swipe, 1920);
        touch(swipe, MotionEvent.ACTION_DOWN, 500, 10);
        for (int y = 60; y <= 1500; y += 60) touch(swipe, MotionEvent.ACTION_MOVE, 500, y);
        touch(swipe, MotionEvent.ACTION_UP, 500, 1500);
        // the spinner's animation ends while drawn (nothing draws here); its end starts the refresh
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            View spinner = ((ViewGroup) swipe).getChildAt(i);
            if (spinner.getAnimation() == null) continue;
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        }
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
