/*
 * Robolectric tests that drive the recharge screen against the test backend. Each test logs in,
 * opens RechargeActivity from the drawer and reads the tier texts and the open button. Payment is
 * then settled in two halves: the server confirms the last prepay id, and a WeChat PayResp is
 * handed to WXPayEntryActivity. Results are checked both on screen (dialog, button state) and on
 * the server through getUserInfo. waitUntil and advance are used before reading state that the
 * screen or server fills in later.
 */
package cn.qy.wyb.ui.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.ui.login.UserInfo;
import cn.qy.wyb.wxapi.WXPayEntryActivity;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21 of issue 11: membership tiers and paying a tier through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest extends TestSupport {

    /**
     * Clicks the drawer's recharge item, checks that the intent it started targets
     * RechargeActivity, then builds RechargeActivity from that same intent so its extras carry
     * over.
     */
    private static RechargeActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_recharge, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, started).setup().get();
        // Returns only once the button has text other than the fixed bare label, which this helper
        // treats as the not-yet-loaded state, so callers read the loaded tier texts.
        waitUntil(() -> button(recharge).getText().length() > 0 && !"开通会员".equals(button(recharge).getText().toString()));
        return recharge;
    }

    private static Button button(RechargeActivity recharge) {
        return recharge.findViewById(R.id.open);
    }

    private static String text(RechargeActivity recharge, int id) {
        return ((TextView) recharge.findViewById(id)).getText().toString();
    }

    /** WeChat's answer to the pay request, delivered to the app's pay entry. */
    private static void wxPayAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The answer goes straight to onResp of a freshly set-up entry activity, so no WeChat app
        // is involved in these tests.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
    }

    private static UserInfo serverUser(String token) {
        // Blocks on the first emission of the RxJava call, so membership is read from the server
        // and not from the screen.
        return api().getUserInfo(token).toBlocking().first().getResult();
    }

    /** Job 21: a non-member sees the tiers, pays the shown tier; once paid the dialog shows it and the button is spent. */
    @Test
    public void nonMemberPaysTheShownTierAndTheButtonBecomesSpent() {
        String token = login("13800000001", "123456");
        RechargeActivity recharge = openFromDrawer();
        // The banner is the first child of the recycler container, and its two items are the two
        // seeded tiers.
        RecyclerView banner = (RecyclerView) ((ViewGroup) recharge.findViewById(R.id.recycler)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getItemCount());
        assertEquals("普通会员权益", text(recharge, R.id.text_member_type));
        assertEquals("打印享9折优惠，有效期一年", text(recharge, R.id.text_member_content));
        assertEquals("开通普通会员", button(recharge).getText().toString());

        button(recharge).performClick();
        // The click creates the order asynchronously; its prepay id is needed to confirm the
        // payment on the server.
        waitUntil(() -> server.lastPrepayId() != null);
        // The server side is settled before the client hears ERR_OK, so the refresh that follows
        // the answer finds the user already a member.
        assertTrue(server.confirmPay(server.lastPrepayId()));
        wxPayAnswer(BaseResp.ErrCode.ERR_OK);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("打印享9折优惠，有效期一年", ((TextView) dialog.findViewById(R.id.text_dialog2)).getText().toString());
        // The button is only disabled once the refreshed user info arrives, so it is awaited
        // rather than read at once.
        waitUntil(() -> !button(recharge).isEnabled());
        assertEquals("您已开通普通会员", button(recharge).getText().toString());
        assertEquals("普通会员", serverUser(token).getMemberName());
    }

    /** The server lists the super tier first: the first page's texts and the bill are that tier's. */
    @Test
    public void tierShownIsTheOneBilledWhateverTheServersOrder() throws Exception {
        // Reflection reaches the server's private seed JSON.
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        JsonArray tiers = ((JsonObject) seed.get(server)).getAsJsonArray("members");
        // Moves the first tier to the end; with the two seeded tiers this swaps their order.
        tiers.add(tiers.remove(0));
        String token = login("13800000001", "123456");
        RechargeActivity recharge = openFromDrawer();
        // The first page now shows the super tier, and the check at the end proves the bill
        // follows what is shown, not a fixed position in the list.
        assertEquals("超级会员权益", text(recharge, R.id.text_member_type));
        assertEquals("打印享8折优惠，有效期一年", text(recharge, R.id.text_member_content));
        button(recharge).performClick();
        waitUntil(() -> server.lastPrepayId() != null);
        assertTrue(server.confirmPay(server.lastPrepayId()));
        assertEquals("超级会员", serverUser(token).getMemberName());
    }

    /** A member (seed user 2, super tier) finds the button spent from the start. */
    @Test
    public void memberSeesTheButtonDisabledFromTheStart() {
        // Seed user 2 is already a super member, so no click or payment is needed to reach the
        // spent state.
        login("13800000002", "654321");
        RechargeActivity recharge = openFromDrawer();
        assertEquals("您已开通超级会员", button(recharge).getText().toString());
        assertFalse(button(recharge).isEnabled());
    }

    /**
     * The tier settled in the banner is the one billed; a pay request WeChat does not complete
     * (cancelled) leaves the user unpaid, with no dialog and the button still offered.
     */
    @Test
    public void swipedTierIsBilledAndStaysUnpaidUntilPaid() {
        String token = login("13800000001", "123456");
        RechargeActivity recharge = openFromDrawer();
        RecyclerView banner = (RecyclerView) ((ViewGroup) recharge.findViewById(R.id.recycler)).getChildAt(0);
        banner.smoothScrollToPosition(1);
        // Gives the smooth scroll two seconds of clock time to settle on page 1 before the texts
        // are read.
        advance(Duration.ofSeconds(2));
        assertEquals("超级会员权益", text(recharge, R.id.text_member_type));
        assertEquals("打印享8折优惠，有效期一年", text(recharge, R.id.text_member_content));

        button(recharge).performClick();
        waitUntil(() -> server.lastPrepayId() != null);
        wxPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        // Lets any delayed UI work run, so the checks below would see a dialog or a button change
        // that came late.
        advance(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(button(recharge).isEnabled());
        assertFalse(serverUser(token).isMember());

        // The same prepay id can still be settled after the cancel, and the tier billed is the
        // swiped one.
        assertTrue(server.confirmPay(server.lastPrepayId()));
        assertEquals("超级会员", serverUser(token).getMemberName());
    }
}
