/*
 * Robolectric tests of the drawer screen, run against TestSupport's local backend. Without a
 * stored token the avatar starts login, and with one it opens the drawer. Logging out clears the
 * stored login and ends the server session, and the contact item asks before dialling and survives
 * re-creation. State reaches each screen through PreferencesUtils: a test stores its token or user
 * info before building MainActivity and reads back the drawer header and the preferences
 * afterwards.
 */
package cn.qy.wyb.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.ui.dialog.BaseDialogFragment;
import cn.qy.wyb.ui.login.LoginActivity;
import cn.qy.wyb.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 6 and 7 of issue 7: the drawer, log out, contact. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends TestSupport {

    /** The toolbar's navigation button, which MainActivity shows as the avatar. */
    public static View avatar(MainActivity activity) {
        // The first ImageButton child of the toolbar is taken as the navigation button; when there
        // is none the test fails with an assertion error rather than a null pointer.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no avatar button");
    }

    private static String pref(String key) {
        return PreferencesUtils.getString(context(), key);
    }

    /**
     * The name is read from the NavigationView's first header view, looked up by id inside it.
     */
    private static String account(MainActivity main) {
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.account)).getText().toString();
    }

    private static void tapItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // An always-true condition makes waitUntil idle the main looper once, so work the tap
        // posted runs before the test goes on.
        waitUntil(() -> true);
    }

    /** Job 2: no token -> the avatar opens login; a token -> the drawer opens with the stored name. */
    @Test
    public void avatarOpensLoginWithoutTokenAndTheDrawerWithTheNameWithOne() {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        avatar(guest).performClick();
        // getNextStartedActivity also takes the intent out of the queue, so this start does not
        // count in later checks.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        storeToken("some-token");
        PreferencesUtils.putString(context(), PreferencesUtils.KEY_USER_INFO, "{\"uname\":\"张三\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the starts made during setup lets the null check below prove that the avatar
        // click itself started nothing.
        shadowOf(main).clearNextStartedActivities();
        avatar(main).performClick();
        for (int i = 0; i < 3; i++) {   // the drawer slides in as it is drawn
            // Each round moves the clock on 300 ms and draws the window into a 1x1 bitmap; three
            // rounds give the slide 900 ms of frames.
            advance(Duration.ofMillis(300));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals("张三", account(main));
        // With a token the avatar opens the drawer instead of starting LoginActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 6: log out on the server (the old token is refused), clear the stored login, reset the drawer. */
    @Test
    public void logOutEndsTheServerSessionAndClearsTheDrawer() {
        // login stores a token issued by the backend, so that same token can be tried against the
        // server after logging out.
        String token = login("13800000001", "123456");
        PreferencesUtils.putString(context(), PreferencesUtils.KEY_WX_BIND, "1");
        PreferencesUtils.putString(context(), PreferencesUtils.KEY_USER_INFO, "{\"uname\":\"张三\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("张三", account(main));

        tapItem(main, R.id.nav_loginout);
        // The toast marks the logout request as answered; waiting for it keeps the preference
        // checks below after the clearing.
        waitUntil(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pref(PreferencesUtils.KEY_TOKEN));
        assertEquals("", pref(PreferencesUtils.KEY_WX_BIND));
        assertEquals("", pref(PreferencesUtils.KEY_USER_INFO));
        assertEquals("", account(main));
        try {
            // A direct request with the old token must fail; the error reaches the test as a
            // RuntimeException, whose text must hold the server's refusal message.
            api().getUserInfo(token).toBlocking().first();
            fail("old token still accepted");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), String.valueOf(e).contains("登录已失效"));
        }
        // With the token gone the avatar starts LoginActivity again, so the screen reads the
        // cleared state when tapped, not only at start.
        avatar(main).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 7: the contact item asks first; the positive button opens the dialer; a re-created ask closes. */
    @Test
    public void contactAsksThenDialsTheNumber() {
        // The controller is kept so the same activity can be re-created later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clearNextStartedActivities();
        tapItem(main, R.id.nav_connect);
        // getLatestAlertDialog returns the last AlertDialog shown in the test, here the contact
        // question.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否拨打电话", shadowOf(dialog).getTitle().toString());
        assertEquals("400-555-0100", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // The intent only opens the dialer with the number filled in; nothing is called.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());

        // the system re-creates a showing ask without its callback: it closes instead of crashing on a tap
        tapItem(main, R.id.nav_connect);
        // recreate saves state, destroys the activity and builds a new one, so the showing dialog
        // fragment goes through restoration as after a rotation.
        controller.recreate();
        waitUntil(() -> true);
        // controller.get() now returns the new activity, so this checks the restored fragment
        // manager, not the destroyed one.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BaseDialogFragment));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
