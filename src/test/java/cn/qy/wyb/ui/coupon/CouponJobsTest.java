/*
 * Robolectric tests of the coupon screens against TestSupport's local backend: the three-tab
 * coupon list, the picker that returns a chosen coupon to the order screen, and paging with load
 * more. Server state is read through the app's own ServiceApi and changed by reflection on the
 * backend's coupons list, so tests can add coupons to the seed, which holds one per state. Screens
 * are built one at a time from the intents they would start, and results are handed back with
 * receiveResult. Most steps wait with waitUntil, as requests answer on background threads.
 */
package cn.qy.wyb.ui.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.model.Coupon;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.ui.orderdetail.OrderDetailActivity;
import cn.qy.wyb.ui.paysuccess.PaySuccessActivity;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20 of issue 11: the coupon list's three tabs, choosing a coupon for an order. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends TestSupport {

    /** The names of the user's coupons in one state, as the server holds them. */
    private static List<String> serverCoupons(String token, int status) {
        // The body carries only the state code; the names come back in the order the server lists
        // them.
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        List<String> names = new ArrayList<>();
        // toBlocking().first() blocks until the single answer, so this needs no waitUntil.
        for (Coupon.DataBean c : api().getUserCouponList(token, body).toBlocking().first().getResult()) names.add(c.getCouponsName());
        return names;
    }

    /**
     * Depth-first walk that skips subtrees not VISIBLE and empty TextViews, appends into the given
     * list and returns that list.
     */
    static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static List<String> texts(View view) {
        // The 100 ms advance lets posted layout and binding run first, so freshly loaded rows have
        // their views before texts are read.
        advance(Duration.ofMillis(100));
        return texts(view, new ArrayList<>());
    }

    /** The list of the page the pager shows. */
    private static RecyclerView shownList(CouponActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager marks only its current page as visible to the user; pages kept alive
            // beside it report false.
            if (f.getView() != null && f.getUserVisibleHint()) return f.getView().findViewById(R.id.coupon_recycler);
        }
        throw new AssertionError("no page shown");
    }

    private static int rows(RecyclerView list) {
        // Counting zero before an adapter is set lets waits begin before the first answer has
        // arrived.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Adds unused coupons for a user to the server's state (the seed has one per state). */
    @SuppressWarnings("unchecked")
    private void addCoupons(String phone, int count) throws Exception {
        // Reflection reaches the backend's private coupons list, the same list it answers from, so
        // added rows appear in later answers without a restart.
        Field field = server.getClass().getDeclaredField("coupons");
        field.setAccessible(true);
        List<JsonObject> coupons = (List<JsonObject>) field.get(server);
        for (int i = 0; i < count; i++) {
            JsonObject c = new JsonObject();
            // Ids run 100, 101 and up, so the picker test can later remove exactly these with id
            // >= 100.
            c.addProperty("id", 100 + i);
            c.addProperty("phone", phone);
            c.addProperty("name", "券" + i);
            c.addProperty("price", 0.1);
            c.addProperty("type_desc", "文档打印可用");
            c.addProperty("end", "2099-12-31");
            c.addProperty("used", false);
            coupons.add(c);
        }
    }

    /** Job 19: the drawer's coupon item opens three tabs, each the user's coupons of that state. */
    @Test
    public void drawerCouponItemShowsUnusedUsedAndExpiredTabs() {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_coupon, 0);
        // The menu item starts CouponActivity; its intent is taken and used to build that screen,
        // since Robolectric does not start it by itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), started.getComponent().getClassName());

        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started).setup().get();
        TabLayout tabs = coupons.findViewById(R.id.coupon_tabLayout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"未使用", "已使用", "已过期"};
        // Each tab's seed coupon name, one per state, in tab order.
        String[] shown = {"1元打印券", "0.5元打印券", "2元打印券"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // Selecting a tab loads that page from the server; the wait ends once the shown page
            // has any row.
            waitUntil(() -> rows(shownList(coupons)) > 0);
            List<String> texts = texts(shownList(coupons));
            assertTrue(texts.toString(), texts.contains(shown[i]));
            // One row per tab matches the seed's single coupon in each state.
            assertEquals(1, rows(shownList(coupons)));
        }
    }

    /** Job 20: the order screen's coupon picker lists the unused coupons; the checked one comes back and is sent. */
    @Test
    public void checkedCouponComesBackToTheOrderScreenAndIsSent() throws Exception {
        String token = login("13800000001", "123456");
        // One added unused coupon gives the picker two rows: the seed's unused coupon and 券0.
        addCoupons("13800000001", 1);
        RequestBody file = RequestBody.create(MediaType.parse("text/plain"), "page one");
        // Uploading a one-page text file yields a real file_id, which the order screen needs in
        // its extras with the upload's print type and a page count of 1.
        JsonObject uploaded = api().uploadFile("11", token, MultipartBody.Part.createFormData("file", "a.txt", file))
                .toBlocking().first().getResult().getAsJsonObject("file");
        Bundle extras = new Bundle();
        extras.putString("file_id", uploaded.get("file_id").getAsString());
        extras.putInt("printType", 11);
        extras.putInt("page_no", 1);
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(context(), OrderDetailActivity.class).putExtras(extras)).setup().get();
        // The label before any choice, compared again after the cancelled pick.
        String none = ((TextView) order.findViewById(R.id.coupon_name)).getText().toString();

        // a box checked and unchecked again: the back arrow returns nothing
        order.findViewById(R.id.coupon_name).performClick();
        // The intent the order screen sent for a result; it is passed back to receiveResult to
        // match that request.
        Intent first = shadowOf(order).getNextStartedActivityForResult().intent;
        CouponUnusedActivity unchecked = Robolectric.buildActivity(CouponUnusedActivity.class, first).setup().get();
        RecyclerView rows = unchecked.findViewById(R.id.coupon_recycler);
        waitUntil(() -> rows(rows) == 2);
        // The advance lets the rows bind, so getChildAt finds their views.
        advance(Duration.ofMillis(100));
        rows.getChildAt(0).findViewById(R.id.checkbox_coupon).performClick();
        // The second click unchecks the same box, so no coupon is chosen.
        rows.getChildAt(0).findViewById(R.id.checkbox_coupon).performClick();
        shadowOf(unchecked).clickMenuItem(android.R.id.home);
        assertTrue(unchecked.isFinishing());
        // With no choice the picker returns RESULT_CANCELED, and the order screen must keep its
        // label.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchecked).getResultCode());
        shadowOf(order).receiveResult(first, Activity.RESULT_CANCELED, shadowOf(unchecked).getResultIntent());
        assertEquals(none, ((TextView) order.findViewById(R.id.coupon_name)).getText().toString());

        order.findViewById(R.id.coupon_name).performClick();
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(CouponUnusedActivity.class.getName(), pick.getComponent().getClassName());
        CouponUnusedActivity unused = Robolectric.buildActivity(CouponUnusedActivity.class, pick).setup().get();
        RecyclerView list = unused.findViewById(R.id.coupon_recycler);
        waitUntil(() -> rows(list) == 2);
        List<String> texts = texts(list);
        // Only unused coupons are listed: the seed's unused one and 券0, but not the seed's used
        // coupon.
        assertTrue(texts.toString(), texts.contains("1元打印券") && texts.contains("券0") && !texts.contains("0.5元打印券"));
        // Row 1 is the added coupon, listed after the seed's, as the label check below confirms.
        list.getChildAt(1).findViewById(R.id.checkbox_coupon).performClick();
        shadowOf(unused).clickMenuItem(android.R.id.home);
        assertTrue(unused.isFinishing());
        // Robolectric does not deliver results between activities built separately, so the test
        // passes the picker's result intent to the order screen itself.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(unused).getResultIntent());
        assertEquals("券0", ((TextView) order.findViewById(R.id.coupon_name)).getText().toString());

        order.findViewById(R.id.sure).performClick();
        // Waiting for PaySuccessActivity to start means the order request has been answered before
        // the server is queried.
        nextScreen(order, PaySuccessActivity.class);
        // The chosen coupon is now used on the server, and only the seed's unused coupon remains
        // unused.
        assertTrue(serverCoupons(token, Coupon.STATE_USED).contains("券0"));
        assertEquals("[1元打印券]", serverCoupons(token, Coupon.STATE_UNUSED).toString());
    }

    /**
     * The picker: a further page that fails is asked for again; a refresh that brings fewer coupons
     * drops the old choice, so going back returns nothing.
     */
    @Test
    public void pickerAsksAFailedPageAgainAndDropsAChoiceARefreshRemoved() throws Exception {
        String token = login("13800000001", "123456");
        // 24 added coupons plus the seed's unused one make 25: a first page of 20 and a second
        // page of 5.
        addCoupons("13800000001", 24);
        CouponUnusedActivity picker = Robolectric.buildActivity(CouponUnusedActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.coupon_recycler);
        waitUntil(() -> rows(list) == 20);
        // A token the server does not know makes the next page request fail while the first page
        // stays shown.
        storeToken("gone");
        advance(Duration.ofMillis(100));
        // Scrolling far past the end reaches the bottom, which starts load more.
        list.scrollBy(0, 100000);
        waitUntil(() -> "没有获取到优惠券".equals(ShadowToast.getTextOfLatestToast()));
        storeToken(token);
        // Scrolling up a little and down again gives a fresh downward scroll at the bottom, the
        // only kind that starts load more.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        // 20 + 5 = 25 rows shows the failed page was asked for again and appended, not skipped.
        waitUntil(() -> rows(list) == 25);
        advance(Duration.ofMillis(100));
        // After scrolling to the end, the last attached child is a row near the end of the list,
        // beyond the first page.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.checkbox_coupon).performClick(); // a row far down

        // The same reflected list is edited so the added coupons disappear from the server,
        // leaving only the seed's unused one.
        Field field = server.getClass().getDeclaredField("coupons");
        field.setAccessible(true);
        ((List<?>) field.get(server)).removeIf(c -> ((JsonObject) c).get("id").getAsInt() >= 100); // used elsewhere
        // pull performs a whole refresh gesture, so the list is loaded again from the server.
        pull(picker.findViewById(R.id.coupon_refresh));
        // The refresh brings 1 row, so the row chosen far down no longer exists.
        waitUntil(() -> rows(list) == 1);
        shadowOf(picker).clickMenuItem(android.R.id.home);
        // Going back returns nothing, because the refresh dropped the chosen coupon.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** Load more after a tab change: a full first page, a further page appended once, then the end is told and the list kept. */
    @Test
    public void loadMoreAppendsTheNextPageAndTellsTheEnd() throws Exception {
        login("13800000001", "123456");
        addCoupons("13800000001", 24);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // Tab 2 is two pages away from tab 0, so the first page's view is destroyed before the
        // test returns to it.
        selectTab(coupons, R.id.coupon_tabLayout, R.id.coupon_viewpager, 2);
        // back from 已过期, the first page's view is made again: its rows come once
        RecyclerView list = selectTab(coupons, R.id.coupon_tabLayout, R.id.coupon_viewpager, 0).findViewById(R.id.coupon_recycler);
        // The first page shows 20 of the 25 unused coupons.
        waitUntil(() -> rows(list) == 20);
        advance(Duration.ofMillis(100));
        list.scrollBy(0, 100000);
        // Load more appends the remaining 5, giving 25.
        waitUntil(() -> rows(list) == 25);
        advance(Duration.ofMillis(100));
        // Another scroll at the bottom asks for a page that has nothing; the wait ends on the
        // end-of-list toast.
        list.scrollBy(0, 100000);
        waitUntil(() -> "已经到底啦，没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // The empty answer leaves all 25 rows in place, neither cleared nor added again.
        assertEquals(25, rows(list));
    }
}
