/*
 * Drives the app's order screens under Robolectric against the stub backend, checking both what
 * the screens show and what the server reports afterwards. Each test first seeds orders through
 * the app's own ServiceApi, using the token taken before it. It then starts screens through start,
 * which records every controller so destroyActivities can tear them down after the test. List
 * loads and pay answers arrive asynchronously, so the tests wait with until, which polls a
 * condition, rather than asserting straight away. Order states are the server's strings as the
 * tests use them: "10" lists unpaid orders, "20" paid ones not yet printed, "40" printed ones and
 * "0" cancelled ones.
 */
package cn.qy.wyb.ui.orderlist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.d.lib.slidelayout.SlideLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.ui.MyCaptureActivity;
import cn.qy.wyb.ui.ordershopcar.OrderShopCarActivity;
import cn.qy.wyb.ui.paysuccess.PaySuccessAutoFinishActivity;
import cn.qy.wyb.wxapi.WXPayEntryActivity;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-18: scan a machine's code, the shop car with WeChat pay and the print task, the order list. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends TestSupport {

    /**
     * Scanned text is this prefix plus a machine code; job16 expects the shop car to receive only
     * the part after machine_code=, for example WYB0001.
     */
    private static final String QR = "http://127.0.0.1/qr?machine_code=";
    /**
     * Holds every controller made by start, or added by hand, so that destroyActivities reaches
     * each screen a test opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set by logIn before each test and used by every API helper;
     * listLoadsMorePastTwentySaysEndAndRefreshes stores it back after swapping in an invalid one.
     */
    private String token;

    @Before
    public void logIn() {
        token = login("13800000001", "123456");
    }

    @After
    public void destroyActivities() {
        // EventBus is process-wide: screens left alive would hear the next test's pay answer
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    @Test
    public void job16_toolbarScanOpensShopCarForScannedMachine() {
        // The order is created before the shop car opens, so its first load already finds it.
        String oid = order("11");
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        // Result type 1 with text is the scanner's success answer; failedScanSaysCannotParse sends
        // type 2 with no text.
        scan(main, 1, QR + "WYB0001");
        Intent car = nextScreen(main, OrderShopCarActivity.class); // the home's location request may come between
        assertEquals("WYB0001", car.getStringExtra("code"));
        RecyclerView list = start(OrderShopCarActivity.class, car).findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(text(rows(list).get(0)).contains("待支付"));
        // Opening the shop car pays nothing: the server still lists the order as unpaid.
        assertEquals(Collections.singletonList(oid), ids("10"));
    }

    @Test
    public void job17_shopCarPaysWithWeChatThenPrintsAndCloses() {
        // Ids are made in this order and lists run newest first, so "paid" becomes row 0 and
        // "kept" row 1.
        String kept = order("11"), paid = order("11");
        MainActivity home = start(MainActivity.class, null);
        shadowOf(home).clearNextStartedActivities(); // its location permission request
        OrderShopCarActivity shop = start(OrderShopCarActivity.class, shopCarIntent("WYB0001"));
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 2);
        rows(list).get(0).performClick(); // newest first: "paid"
        shop.findViewById(R.id.sure).performClick();
        // lastPrepayId is set only once the app's pay request has reached the server.
        until(() -> server.lastPrepayId() != null);
        // WeChat is absent: the pay request went out, nothing is paid
        assertEquals(Arrays.asList(paid, kept), ids("10"));
        // Nothing starts until the pay answer arrives, so an early success screen here would mean
        // the app did not wait for WeChat.
        assertNull(shadowOf(shop).peekNextStartedActivity());

        // confirmPay marks the prepay as paid on the server, the notice the app needs before the
        // print task is accepted.
        assertTrue(server.confirmPay(server.lastPrepayId()));
        weChatPaid();
        Intent success = shadowOf(shop).getNextStartedActivity();
        assertEquals(PaySuccessAutoFinishActivity.class.getName(), success.getComponent().getClassName());
        until(shop::isFinishing);
        // Only the selected order moved to "40"; the unselected one is still unpaid.
        assertEquals(Collections.singletonList(paid), ids("40"));
        assertEquals(Collections.singletonList(kept), ids("10"));
        // the home underneath starts no task for a print payment and shows no loading
        until(() -> home.getSupportFragmentManager().findFragmentByTag("loading") == null);

        PaySuccessAutoFinishActivity done = start(PaySuccessAutoFinishActivity.class, success);
        assertEquals("您已成功支付（0.25)", ((TextView) done.findViewById(R.id.pay_price)).getText().toString());
        advance(Duration.ofSeconds(10)); // Rx's interval reschedules from the real clock: slower on the fake one
        // Ten seconds on the fake clock is enough for the success screen to finish itself.
        assertTrue(done.isFinishing());
    }

    /** WeChat's paid answer without its notice to the server prints nothing: the order stays unpaid. */
    @Test
    public void paidAnswerWithoutTheServersNoticePrintsNothing() {
        String oid = order("11");
        OrderShopCarActivity shop = start(OrderShopCarActivity.class, shopCarIntent("WYB0001"));
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 1);
        rows(list).get(0).performClick();
        shop.findViewById(R.id.sure).performClick();
        until(() -> server.lastPrepayId() != null);
        // The server was never told of the payment, so the app's follow-up is refused.
        weChatPaid();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("未支付"));
        // the server's own words, nothing before them
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("订单WYB\\d+未支付"));
        // The order stays in "10", and the shop car stays open for another try.
        assertEquals(Collections.singletonList(oid), ids("10"));
        assertFalse(shop.isFinishing());
    }

    @Test
    public void job18_tapOnUnpaidOrderAsksToPayThenScansMachine() throws Exception {
        // The first order's upload is aged next; the second is created after expireUploads, so its
        // upload is fresh.
        order("11");
        expireUploads();
        String fresh = order("11");
        OrderListActivity act = start(OrderListActivity.class, null);
        RecyclerView list = page(act, 0);
        until(() -> list.getAdapter().getItemCount() == 2);
        // Rows are newest first, so row 1 is the order whose upload has expired; it shows a toast
        // and no pay dialog.
        rows(list).get(1).performClick();
        assertTrue(ShadowToast.showedToast("该订单已经过期"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        rows(list).get(0).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认支付", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog opens the scanner, which the next step answers with WYB0001.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        scan(act, 1, QR + "WYB0001");
        Intent car = shadowOf(act).getNextStartedActivity();
        assertEquals(OrderShopCarActivity.class.getName(), car.getComponent().getClassName());
        RecyclerView cart = start(OrderShopCarActivity.class, car).findViewById(R.id.recyclerView);
        // The shop car lists both unpaid orders, the expired one included, and the newest id is
        // fresh.
        until(() -> cart.getAdapter().getItemCount() == 2);
        assertEquals(fresh, ids("10").get(0));
    }

    @Test
    public void failedScanSaysCannotParse() {
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        // A failed scan carries type 2 and no text, and it opens no shop car.
        scan(main, 2, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopCarRefusesNonPayableEmptySelectionAndMoreThanTen() {
        List<String> payable = new ArrayList<>();
        // Created first, so it is the oldest and lands in the last row, index 11.
        order("12"); // WYB0002 has no colour A4
        // Eleven payable orders, one more than the ten a payment may hold.
        for (int i = 0; i < 11; i++) payable.add(order("11"));
        OrderShopCarActivity shop = start(OrderShopCarActivity.class, shopCarIntent("WYB0002"));
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 12);

        // Pressing pay with nothing selected is refused with a toast.
        shop.findViewById(R.id.sure).performClick();
        assertEquals("未选择订单", ShadowToast.getTextOfLatestToast());
        // Tapping the unsupported row is refused, and its check mark stays hidden.
        rows(list).get(11).performClick();
        assertEquals("该设备不支持打印", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rows(list).get(11).findViewById(R.id.checked_layout).getVisibility());

        // Rows 0 to 9 are selected; the eleventh tap, on row 10 (the oldest payable order), goes
        // past ten and is refused.
        for (int i = 0; i < 11; i++) rows(list).get(i).performClick();
        assertEquals("订单数量限制最多10单", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rows(list).get(10).findViewById(R.id.checked_layout).getVisibility());
        shop.findViewById(R.id.sure).performClick();
        until(() -> server.lastPrepayId() != null);
        // the server checks the summed price; confirming shows which ids were sent
        server.confirmPay(server.lastPrepayId());
        // Rows 0 to 9 hold payable orders 10 down to 1, so the sent ids are payable[1..10]
        // reversed to newest first; payable[0] was refused.
        List<String> sent = new ArrayList<>(payable.subList(1, 11));
        Collections.reverse(sent);
        assertEquals(sent, ids("20"));
    }

    @Test
    public void tabsShowOnlyTheirStatesFromServer() {
        // One completed, one cancelled and one unpaid order, created in that order, so "all" shows
        // them unpaid, cancelled, completed.
        complete(order("11"));
        cancel(order("11"));
        order("11");
        OrderListActivity act = start(OrderListActivity.class, null);
        // Tabs by index: 0 all, 1 completed, 2 unpaid, 3 cancelled; each later tab shows only its
        // own state.
        List<List<String>> expected = Arrays.asList(Arrays.asList("待支付", "已取消", "已完成"),
                Collections.singletonList("已完成"), Collections.singletonList("待支付"), Collections.singletonList("已取消"));
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView list = page(act, tab);
            List<String> want = expected.get(tab);
            until(() -> list.getAdapter().getItemCount() == want.size());
            List<String> states = new ArrayList<>();
            for (View row : rows(list)) states.add(((TextView) row.findViewById(R.id.order_status)).getText().toString());
            assertEquals(want, states);
        }
    }

    @Test
    public void listLoadsMorePastTwentySaysEndAndRefreshes() throws Exception {
        // Twenty-one orders: one more than the twenty rows a page brings.
        for (int i = 0; i < 21; i++) order("11");
        OrderListActivity act = start(OrderListActivity.class, null);
        page(act, 3); // back from 已取消, the first page's view is made again
        RecyclerView list = page(act, 0);
        until(() -> list.getAdapter().getItemCount() == 20);
        storeToken("gone"); // a further page that fails is asked for again by the next load-more
        scrollToEnd(list);
        // The page request with the invalid token fails, and the list shows the server's login
        // error.
        until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        storeToken(token);
        // Scrolls away from the end so that the next scrollToEnd is a new scroll to the end.
        list.scrollBy(0, -1000);
        scrollToEnd(list);
        // The second page brings the 21st order.
        until(() -> list.getAdapter().getItemCount() == 21);
        scrollToEnd(list);
        // A third request finds nothing more and says so, and the row count stays at 21.
        until(() -> "已经到底啦，没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, list.getAdapter().getItemCount());

        // A 22nd order appears on the server before the pull to refresh.
        order("11");
        list.scrollToPosition(0);
        rows(list);
        pull(act.findViewById(R.id.swipe));
        // The refresh replaces the list with a single first page of twenty, topped by the newest
        // unpaid order.
        until(() -> list.getAdapter().getItemCount() == 20
                && ((TextView) rows(list).get(0).findViewById(R.id.orderId)).getText().toString().endsWith(ids("10").get(0)));
    }

    /** Turned or restored, the order list and the shop car come back with their tabs and machine. */
    @Test
    public void orderScreensComeBackWhenRecreated() {
        order("11");
        complete(order("11"));
        // Built directly instead of through start so that recreate can be called on them; both are
        // added to started by hand for teardown.
        ActivityController<OrderListActivity> orders = Robolectric.buildActivity(OrderListActivity.class).setup();
        ActivityController<OrderShopCarActivity> shop = Robolectric.buildActivity(OrderShopCarActivity.class, shopCarIntent("WYB0001")).setup();
        started.add(orders);
        started.add(shop);
        orders.recreate();
        shop.recreate();
        // After recreation the unpaid tab still selects and loads only the unpaid order.
        RecyclerView notPaid = page(orders.get(), 2);
        until(() -> notPaid.getAdapter().getItemCount() == 1);
        assertTrue(text(rows(notPaid).get(0)).contains("待支付"));
        // The recreated shop car still has its machine code and lists the one unpaid order, not
        // the completed one.
        RecyclerView car = shop.get().findViewById(R.id.recyclerView);
        until(() -> car.getAdapter().getItemCount() == 1);
    }

    /** After tab changes, a swipe acts on its own row only and each row's button names what it does. */
    @Test
    public void swipeCancelsUnpaidAndDeletesCompleteOnItsOwnRow() {
        // One completed order, then three unpaid ones; "first" is the newest, so it is row 0 of
        // every list.
        String done = order("11");
        complete(done);
        String kept = order("11"), other = order("11"), first = order("11");
        OrderListActivity act = start(OrderListActivity.class, null);
        page(act, 3); // back from 已取消, the pages' views are made again

        RecyclerView all = page(act, 0);
        until(() -> all.getAdapter().getItemCount() == 4);
        // Row 0 is "first", unpaid, so its button cancels.
        swipeAndTapButton(rows(all).get(0), "取消");
        // 全部 reloads: the cancelled order's row now offers 删除
        until(() -> "已取消".equals(((TextView) rows(all).get(0).findViewById(R.id.order_status)).getText().toString()));
        // Each row's button label follows that row's own state, not the state of the row swiped
        // before.
        for (View row : rows(all)) {
            String state = ((TextView) row.findViewById(R.id.order_status)).getText().toString();
            assertEquals(state, "待支付".equals(state) ? "取消" : "删除", ((TextView) row.findViewById(R.id.delete)).getText().toString());
        }

        RecyclerView notPaid = page(act, 2);
        // Unpaid is now "other" and "kept"; row 0 is "other".
        until(() -> notPaid.getAdapter().getItemCount() == 2);
        swipeAndTapButton(rows(notPaid).get(0), "取消");
        until(() -> notPaid.getAdapter().getItemCount() < 2);
        assertEquals(1, notPaid.getAdapter().getItemCount());
        // "first" and "other" are cancelled, newest first; "kept" is the only unpaid order left.
        assertEquals(Arrays.asList(first, other), ids("0"));
        assertEquals(Collections.singletonList(kept), ids("10"));

        RecyclerView complete = page(act, 1);
        until(() -> complete.getAdapter().getItemCount() == 1);
        // The completed order's button deletes it.
        swipeAndTapButton(rows(complete).get(0), "删除");
        until(() -> complete.getAdapter().getItemCount() == 0);
        assertEquals(Arrays.asList(first, other, kept), ids("")); // the deleted one is gone from "all"
    }

    /** A refresh that finds no orders any more empties the list. */
    @Test
    public void refreshWithNothingLeftEmptiesTheList() throws Exception {
        String unpaid = order("11");
        OrderListActivity act = start(OrderListActivity.class, null);
        RecyclerView notPaid = page(act, 2);
        until(() -> notPaid.getAdapter().getItemCount() == 1);
        complete(unpaid); // paid elsewhere
        // The list's parent is the view pulled to refresh; the order was completed after the tab
        // had loaded.
        pull((View) notPaid.getParent());
        until(() -> notPaid.getAdapter().getItemCount() == 0);
        // The empty answer clears the old row and shows the no-data toast.
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Granted before every start so that scanning from any screen meets no camera permission
        // prompt.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // setup takes the screen through create, start and resume before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static Intent shopCarIntent(String code) {
        // "code" is the extra job16 reads back from the intent the scan produces.
        return new Intent(context(), OrderShopCarActivity.class).putExtra("code", code);
    }

    /** The scanner was opened; answer as it does. */
    private static void scan(Activity activity, int type, String text) {
        // Waits until the scanner intent is queued, then takes it off the started list before
        // answering it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // result_type and result_string are the extras the scanning screen is checked for; the
        // result goes back to the screen that asked.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("result_type", type).putExtra("result_string", text));
    }

    /** WeChat's paid answer reaching the app. */
    private void weChatPaid() {
        PayResp resp = new PayResp();
        // An errCode of 0 is WeChat's success code.
        resp.errCode = 0;
        // Created only, never resumed, and not added to started; onResp is called directly as the
        // SDK would call it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        entry.onResp(resp);
    }

    private static RecyclerView page(OrderListActivity act, int tab) {
        return selectTab(act, R.id.tabLayout, R.id.viewpager, tab).findViewById(R.id.recyclerView);
    }

    /** Lays the list out tall enough for every row and returns the rows. */
    private static List<View> rows(RecyclerView list) {
        // A 40000-pixel height lets every row be laid out, because
        // findViewHolderForAdapterPosition has no holder for a row that is not laid out.
        layout(list, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static void scrollToEnd(RecyclerView list) {
        // A short 600-pixel height so the list can scroll, then one huge scroll reaches its end.
        layout(list, 600);
        list.scrollBy(0, 1000000);
    }

    private static String text(View view) {
        // Joins the text of every TextView under the view, depth first with spaces, so callers can
        // check a whole row with contains.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return s.toString();
    }

    private static void swipeAndTapButton(View row, String label) {
        // A horizontal drag from x 900 to x 100 at a fixed y slides the row open to show its
        // button.
        touch(row, MotionEvent.ACTION_DOWN, 900, 30);
        touch(row, MotionEvent.ACTION_MOVE, 600, 30);
        touch(row, MotionEvent.ACTION_MOVE, 100, 30);
        touch(row, MotionEvent.ACTION_UP, 100, 30);
        // The row must be open before its button is read and tapped; a closed row means the swipe
        // did not register.
        assertTrue(((SlideLayout) row).isOpen());
        TextView button = row.findViewById(R.id.delete);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    /** Runs the main looper with the clock moving (frames, layout) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Each step moves the clock by 20 ms while the condition is checked.
        waitUntil(Duration.ofMillis(20), condition);
    }

    // ---- orders through the backend's API (the app's ServiceApi) ----

    /** Uploads a one-page text and orders one copy of it; returns the order id. */
    private String order(String printType) {
        ServiceApi api = api();
        // A five-byte text file, enough for a one-page upload.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "a.txt",
                RequestBody.create(MediaType.parse("text/plain"), "hello"));
        JsonObject p = new JsonObject();
        // The print type goes to both the upload and the order, so the order's type matches its
        // file.
        p.addProperty("file_id", api.uploadFile(printType, token, file).toBlocking().first()
                .getResult().getAsJsonObject("file").get("file_id").getAsString());
        p.addProperty("file_num", "1");
        p.addProperty("print_type", printType);
        // Only the new order's oid is returned; the other result fields are not read.
        return api.createPrintOrder(token, p).toBlocking().first().getResult().getOid();
    }

    /** Paid (the test confirms the prepay) and printed at WYB0001. */
    private void complete(String oid) {
        JsonObject p = new JsonObject();
        p.addProperty("orderId", oid);
        p.addProperty("orderMachineCode", "WYB0001");
        // Creates the prepay for this order at WYB0001; lastPrepayId then names it, so the
        // confirmation must come before any other pay request.
        api().payPrintOrder(token, p).toBlocking().first();
        assertTrue(server.confirmPay(server.lastPrepayId()));
        JsonObject t = new JsonObject();
        t.addProperty("oid", oid);
        t.addProperty("machine_code", "WYB0001");
        // Once paid, the print task moves the order to printed, as job17 does through the screens.
        api().createPrintTask(token, t).toBlocking().first();
    }

    private void cancel(String oid) {
        JsonObject p = new JsonObject();
        p.addProperty("oid", oid);
        // "0" is the cancelled state that ids("0") later lists.
        p.addProperty("order_state", "0");
        api().updateOrderState(token, p).toBlocking().first();
    }

    /** The server's order ids in that state ("" = all but deleted), newest first. */
    private List<String> ids(String state) {
        JsonObject p = new JsonObject();
        p.addProperty("order_state", state);
        // A single page of 100, more than the 22 orders any test here creates.
        p.addProperty("curPage", 1);
        p.addProperty("pageSize", 100);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : api().getOrderList(token, p).toBlocking().first().getResult().getAsJsonArray("list")) {
            ids.add(e.getAsJsonObject().get("order_id").getAsString());
        }
        return ids;
    }

    /** Ages every upload so far past the server's keeping time. */
    private void expireUploads() throws Exception {
        // Reads the server's private files map by reflection.
        Field files = BackendServer.class.getDeclaredField("files");
        files.setAccessible(true);
        for (Object file : ((Map<?, ?>) files.get(server)).values()) {
            Field time = file.getClass().getDeclaredField("time");
            time.setAccessible(true);
            // Setting each stored file's time to 0 ages only uploads that exist now; any upload
            // made later keeps its own time.
            time.setLong(file, 0L);
        }
    }
}
