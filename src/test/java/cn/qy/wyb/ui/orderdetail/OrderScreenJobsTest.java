/*
 * Robolectric tests that start OrderDetailActivity with the extras a print screen sends, then
 * check copies, coupon, discount, preview and submit against the test server. A real upload of
 * PrintJobsTest's PDF supplies the file id and address. Unpaid orders are read back with blocking
 * api calls to see what submit sent. Choosing a coupon is played by taking the picker intent from
 * the for-result queue and answering it as the picker would. The pay-success test keeps a stopped
 * home screen behind it and checks that both buttons bring that home back.
 */
package cn.qy.wyb.ui.orderdetail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.ui.MyCaptureActivity;
import cn.qy.wyb.ui.WebViewActivity;
import cn.qy.wyb.ui.coupon.CouponUnusedActivity;
import cn.qy.wyb.ui.ordershopcar.OrderShopCarActivity;
import cn.qy.wyb.ui.paysuccess.PaySuccessActivity;
import cn.qy.wyb.ui.print.PrintJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the order screen (copies, coupon, discount, preview, submit) and the pay-success screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenJobsTest extends TestSupport {

    /** The two-page PDF uploaded as the document screen does; returns the server's file answer. */
    private static JsonObject uploadPdf(String token) throws Exception {
        // The shared PDF bytes are written into the cache directory, so files2Parts can read them
        // from a file path.
        File pdf = new File(context().getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(PrintJobsTest.PDF);
        }
        // Uploads with type 1 and blocks for the first emission; the returned file object holds
        // file_id and file_url.
        return api().uploadFile("1", token, ServiceUtil.files2Parts("upload", new String[]{pdf.getPath()}).get(0))
                .toBlocking().first().getResult().getAsJsonObject("file");
    }

    /** The order screen as a print screen opens it. */
    private static ActivityController<OrderDetailActivity> build(JsonObject file, int printType, int pages) {
        // Without a file, only printType and page_no are set. That is enough for the copy-limit
        // checks, which never submit.
        Intent intent = new Intent(context(), OrderDetailActivity.class).putExtra("printType", printType).putExtra("page_no", pages);
        if (file != null) {
            intent.putExtra("file_id", file.get("file_id").getAsString()).putExtra("file_url", file.get("file_url").getAsString());
        }
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
    }

    private static OrderDetailActivity open(JsonObject file, int printType, int pages) {
        return build(file, printType, pages).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    /** The coupon picker answers with the chosen coupon, as CouponUnusedActivity does. */
    private static void chooseCoupon(Activity a, String name, String id) {
        a.findViewById(R.id.coupon_name).performClick();
        // A start for result appears in both the plain queue and the for-result queue. Dropping
        // the plain entry here keeps later started() reads to newer starts.
        shadowOf(a).getNextStartedActivity();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CouponUnusedActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the picker with the coupon's name and id extras, as CouponUnusedActivity would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("coupon_name", name).putExtra("id", id));
    }

    private static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, so a test can assert that no screen opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static JsonArray unpaidOrders(String token) {
        JsonObject query = new JsonObject();
        // An order_state of 10 selects the unpaid orders; the answer's list array holds them,
        // newest first as the tests read it.
        query.addProperty("order_state", "10");
        return api().getOrderList(token, query).toBlocking().first().getResult().getAsJsonArray("list");
    }

    @Test
    public void orderScreenShowsDiscountTakesCouponPreviewsAndSubmits() throws Exception {
        ((JsonObject) PrintJobsTest.serverState(server, "seed")).getAsJsonArray("members").get(1).getAsJsonObject()
                .addProperty("discount", "0.85");
        // The seed change above gives the second member a 0.85 discount, which the screen shows as
        // 8.5折.
        String token = login("13800000002", "654321");
        JsonObject file = uploadPdf(token);
        // Type 11 with 2 pages: the screen shows that type's labels and the page count passed in
        // page_no.
        OrderDetailActivity screen = open(file, 11, 2);
        assertEquals("文件打印", text(screen, R.id.title));
        assertEquals("黑白文档打印", text(screen, R.id.printContent));
        assertEquals("A4", text(screen, R.id.printType));
        assertEquals("2", text(screen, R.id.printNo));
        waitUntil(() -> "8.5折优惠".equals(text(screen, R.id.printStatus)));

        // Four adds from the starting count of 1 make 5 copies.
        click(screen, R.id.add, 4);
        assertEquals("5", text(screen, R.id.num));
        chooseCoupon(screen, "0.5元打印券", "4");
        assertEquals("0.5元打印券", text(screen, R.id.coupon_name));

        screen.findViewById(R.id.btn_preview).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        // Preview opens WebViewActivity with the uploaded file's address.
        assertEquals(file.get("file_url").getAsString(), preview.getStringExtra("file_url"));

        screen.findViewById(R.id.sure).performClick();
        nextScreen(screen, PaySuccessActivity.class);
        // The first unpaid order is the one just submitted; its file_num and print_type show what
        // submit sent.
        JsonObject order = unpaidOrders(token).get(0).getAsJsonObject();
        assertEquals(5, order.get("file_num").getAsInt());
        assertEquals("11", order.get("print_type").getAsString());
        // 2 pages x 5 copies x 0.25 = 2.50, less the 0.50 coupon, times 0.85
        assertEquals("1.70", order.get("order_price_final").getAsString());
    }

    @Test
    public void copiesStayBetweenOneAndTheSheetLimitOfTheType() {
        login("13800000001", "123456");
        OrderDetailActivity doc = open(null, 11, 3);
        // At 1 copy the minus button refuses and shows a toast.
        doc.findViewById(R.id.minus).performClick();
        assertEquals("不能再减啦", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(doc, R.id.num));
        click(doc, R.id.add, 30);
        assertEquals("16", text(doc, R.id.num)); // 48 sheets: one more copy would be 51
        assertEquals("不能再加啦，打印总张数超过限定50", ShadowToast.getTextOfLatestToast());
        // Minus still works after the limit has been hit.
        click(doc, R.id.minus, 1);
        assertEquals("15", text(doc, R.id.num));

        OrderDetailActivity picture = open(null, 70, 1);
        assertEquals("图片打印 彩色图片打印 A4", text(picture, R.id.title) + " " + text(picture, R.id.printContent)
                + " " + text(picture, R.id.printType));
        ((TextView) picture.findViewById(R.id.num)).setText("49");
        click(picture, R.id.add, 2);
        assertEquals("50", text(picture, R.id.num));
        assertEquals("不能再加啦，打印总张数超过限定50", ShadowToast.getTextOfLatestToast());

        OrderDetailActivity photo = open(null, 40, 1);
        assertEquals("照片打印 1寸照片 高清6寸照片纸", text(photo, R.id.title) + " " + text(photo, R.id.printContent)
                + " " + text(photo, R.id.printType));
        // Photos are capped at 20 copies rather than by sheets, so 25 adds stop at 20.
        click(photo, R.id.add, 25);
        assertEquals("20", text(photo, R.id.num));
        assertEquals("不能再加啦，照片打印超过限定20", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitRefusesEmptyCountAndBadCouponThenSendsTypedCount() throws Exception {
        String token = login("13800000001", "123456");
        // turned or restored first: the screen comes back with its file and type
        OrderDetailActivity screen = build(uploadPdf(token), 12, 2).recreate().get();
        TextView num = screen.findViewById(R.id.num);
        // An empty count is refused on submit and reset to 1.
        num.setText("");
        screen.findViewById(R.id.sure).performClick();
        assertEquals("打印份数不可为空，请设置您的打印份数", ShadowToast.getTextOfLatestToast());
        assertEquals("1", num.getText().toString());

        chooseCoupon(screen, "2元打印券", "3");   // expired
        num.setText("3");
        screen.findViewById(R.id.sure).performClick();
        // The server refuses the expired coupon, so no screen starts and no unpaid order exists.
        waitUntil(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(screen));
        assertEquals(0, unpaidOrders(token).size());

        // Choosing a valid coupon replaces the refused one, and the count of 3 typed earlier is
        // what gets sent.
        chooseCoupon(screen, "1元打印券", "1");
        screen.findViewById(R.id.sure).performClick();
        nextScreen(screen, PaySuccessActivity.class);
        JsonObject order = unpaidOrders(token).get(0).getAsJsonObject();
        assertEquals(3, order.get("file_num").getAsInt());
        assertEquals("5.00", order.get("order_price_final").getAsString());
    }

    /** Job 15: both buttons bring back the one home screen; 扫码打印 scans there and opens the scanned machine's shop car. */
    @Test
    public void paySuccessBringsBackTheOneHomeAndScansThere() throws Exception {
        login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Home is built, paused and stopped so that it sits behind the pay-success screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        PaySuccessActivity screen = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();

        try {
            screen.findViewById(R.id.backHome).performClick();
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // the existing home comes to the front and the screens above it close
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                    context().getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);

            // The scan button also starts the home screen; that start is read from the pay-success
            // screen's queue further down.
            screen.findViewById(R.id.scan).performClick();
            // The intent is delivered to the existing home, which is then restarted and resumed to
            // bring it to the front. Home then starts the scanner for a result.
            main.newIntent(home).restart().resume();
            Intent scanner = shadowOf(main.get()).getNextStartedActivityForResult().intent;
            assertEquals(MyCaptureActivity.class.getName(), scanner.getComponent().getClassName());
            // As in chooseCoupon, the scanner start is also recorded in the plain queue.
            assertEquals(MyCaptureActivity.class.getName(), started(main.get()));
            assertEquals(MainActivity.class.getName(), started(screen));
            // The scan answer is a URL that carries machine_code=WYB0002; home must then open the
            // shop car with that code.
            shadowOf(main.get()).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                    .putExtra("result_string", "http://127.0.0.1/qr?machine_code=WYB0002"));
            assertEquals("WYB0002", nextScreen(main.get(), OrderShopCarActivity.class).getStringExtra("code"));
        } finally {
            // Destroyed in finally so that the home screen is torn down even when an assertion
            // fails.
            main.destroy();
        }
    }
}
