/*
 * Robolectric tests that start the home and map screens, push a simulated GPS location through
 * LocationManager, and read the map's TextView children to see which print points appear and in
 * what order. The banner checks reach the RecyclerView inside BannerLayout and wait for its
 * adapter to hold three items. Other tests click the charge, paper and detail cards, then read the
 * started-activity queue, the toasts and MyApplication.taskType. grantLocation is called before an
 * activity is built, and setLocation only after the map view has been found.
 */
package cn.qy.wyb.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.tencentmap.mapsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.base.MyApplication;
import cn.qy.wyb.event.PrintEvent;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.ui.login.LoginActivity;
import cn.qy.wyb.ui.map.MapActivity;
import cn.qy.wyb.widget.banner.BannerLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-10: home banners and nearby print points, the map screen, the charge and paper cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends TestSupport {

    // seed points: 图书馆 39.9087/116.3975, 食堂 39.9120/116.4010, 宿舍 39.9300/116.4200, 教学楼 (offline) 39.9050/116.3900
    private static final List<String> FROM_DORMITORY = Arrays.asList("宿舍打印点", "食堂打印点", "图书馆打印点");

    @Test
    public void job8_homeShowsServerBannersAndNearbyPointsForTheLocation() {
        grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView map = activity.findViewById(R.id.map);

        // The location sits exactly on the dormitory point, so the expected order is by distance
        // from it. The canteen is about 0.018° latitude and 0.019° longitude away, and the library
        // about 0.021° and 0.023°. The offline teaching building must not appear at all.
        setLocation(39.9300, 116.4200);
        // The test waits for at least three labels and then compares the whole list, so a fourth
        // label, such as the offline point, fails the test.
        waitUntil(() -> labels(map).size() >= 3);

        assertEquals(FROM_DORMITORY, labels(map));
        RecyclerView banner = bannerList(activity);
        // Three banners are expected from the server, and this wait is the test's only banner
        // check.
        waitUntil(() -> banner.getAdapter().getItemCount() == 3);
    }

    @Test
    public void job8_homeStillLocatesAfterTheUserComesBack() {
        grantLocation();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the full leave-and-return lifecycle before any location arrives, so points appear
        // only if location updates still reach the map after resume.
        home.pause().stop().restart().start().resume();
        MapView map = home.get().findViewById(R.id.map);
        setLocation(39.9300, 116.4200);
        waitUntil(() -> labels(map).size() >= 3);
        assertEquals(FROM_DORMITORY, labels(map));
    }

    /** A home view made again while the fragment stays (back navigation) toasts a task answer once. */
    @Test
    public void job10_homeViewMadeAgainAnswersOnce() {
        storeToken("t1");
        FragmentManager fragments = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
        HomeFragment home = new HomeFragment();
        fragments.beginTransaction().add(android.R.id.content, home).commitNow();
        // Detach destroys the fragment's view and attach builds it again on the same HomeFragment
        // instance, as back navigation does.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        // 2 is the value the charge card click sets, as the charge and paper card test below
        // checks.
        MyApplication.taskType = 2;
        home.startPrint(new PrintEvent());
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // The wait ends at the first toast; asserting exactly 1 then catches an answer that would
        // be delivered once per view creation.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void job9_detailCardOpensMapScreenWhichAsksPermissionsAndShowsPoints() {
        storeToken("t1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.detail).performClick();
        // getNextStartedActivity removes the entry it returns, so each read sees a newer start.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during setup, such as the permission request,
        // run before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // the user allows all
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The test grants the permissions on the shadow application so later permission checks
        // pass. It also calls the result callback itself, with every entry set to
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);

        MapView map = activity.findViewById(R.id.map);
        setLocation(39.9300, 116.4200);
        waitUntil(() -> labels(map).size() >= 3);
        assertEquals(FROM_DORMITORY, labels(map));
    }

    @Test
    public void job10_chargeAndPaperCardsNeedLoginThenSayNotOpenYet() {
        grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token stored, each card sends the user to LoginActivity, and assertStarted pops
        // one start per click.
        activity.findViewById(R.id.chongdain).performClick();
        assertStarted(activity, LoginActivity.class);
        activity.findViewById(R.id.pape).performClick();
        assertStarted(activity, LoginActivity.class);

        // Once a token exists, the cards only toast and set taskType, 2 for charge and 3 for
        // paper, and start nothing, as the null queue read at the end shows.
        storeToken("t1");
        activity.findViewById(R.id.chongdain).performClick();
        assertEquals("充电宝功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyApplication.taskType);
        activity.findViewById(R.id.pape).performClick();
        assertEquals("纸巾功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertEquals(3, MyApplication.taskType);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Each banner page shows the picture the server serves at the banner's image address. */
    @Test
    public void bannerPagesShowTheServersImages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView banner = bannerList(activity);
        waitUntil(() -> banner.getAdapter().getItemCount() == 3);
        // The RecyclerView makes no child views until it has been measured and laid out. A 1080 by
        // 400 frame gives it room for the first page, so getChildAt(0) exists.
        banner.measure(0, 0);
        banner.layout(0, 0, 1080, 400);
        ImageView first = banner.getChildAt(0).findViewById(R.id.member_image);
        waitUntil(() -> first.getDrawable() != null);
        Bitmap image = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // the server paints each placeholder picture in a colour taken from its path
        int colour = 0xFF000000 | ("/static/banner1.png".hashCode() & 0xFFFFFF);
        // Alpha is forced to 0xFF and the low 24 bits of the path's String.hashCode give the RGB.
        // Comparing hex strings makes a failure print both colours readably, and the pixel is read
        // at the picture's centre.
        assertEquals(Integer.toHexString(colour), Integer.toHexString(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
    }

    private static void grantLocation() {
        // Granting on the application's shadow makes permission checks from activities built
        // afterwards pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void setLocation(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The location is stamped with the current time and pushed through the shadow
        // LocationManager to whatever is listening for updates.
        shadowOf((LocationManager) context().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private static List<String> labels(ViewGroup map) {
        List<String> texts = new ArrayList<>();
        // Only direct TextView children count, and they are taken in child order, so the list
        // follows the order in which the screen added the labels.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof TextView) texts.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static RecyclerView bannerList(Activity activity) {
        BannerLayout layout = activity.findViewById(R.id.recycler);
        // Relies on the BannerLayout's first child being its RecyclerView; if it is not, the cast
        // throws.
        return (RecyclerView) layout.getChildAt(0);
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        // Pops the oldest recorded start, so each call must match exactly one earlier click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
